package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService
import org.kodein.type.TypeReference

/**
 * Subclassing keeps IForgetService as a generic argument readable at runtime for lookup.
 */
class DIComponentsSettingModule19Instance1 : TypeReference<IForgetService>()
