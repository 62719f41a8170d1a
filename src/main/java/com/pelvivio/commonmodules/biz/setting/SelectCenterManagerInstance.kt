package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager

import org.kodein.type.TypeReference

/**
 * The subclass keeps ISelectCenterManager readable through superType for an instance lookup.
 */
class SelectCenterManagerInstance : TypeReference<ISelectCenterManager>()
