/*
 * Fixes TypeReference's type argument to ViewModelProvider.Factory in a named, reusable class.
 */
package com.pelvivio.link.ui.schedule

import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.defines.TypeReference

class ScheduleViewModelFactoryType : TypeReference<ViewModelProvider.Factory>()
