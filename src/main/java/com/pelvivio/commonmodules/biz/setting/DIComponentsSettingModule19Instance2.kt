package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import org.kodein.type.TypeReference

/**
 * Subclassing keeps ISelectOrgManager as a generic argument readable at runtime for lookup.
 */
class DIComponentsSettingModule19Instance2 : TypeReference<ISelectOrgManager>()
