/*
 * Subclassing keeps the IScheduleService type argument in the class's generic superclass.
 */
package com.pelvivio.link.ui.schedule

import com.quarolor.schedule.biz.data.network.IScheduleService
import com.pelvivio.commonmodules.biz.defines.TypeReference

class ScheduleServiceTypeReference : TypeReference<IScheduleService>()
