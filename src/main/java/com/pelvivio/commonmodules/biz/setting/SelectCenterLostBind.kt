package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterLost

import org.kodein.type.TypeReference

/**
 * The subclass keeps the ISelectCenterLost type argument readable through superType at runtime.
 */
class SelectCenterLostBind : TypeReference<ISelectCenterLost>()
