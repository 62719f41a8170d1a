package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IForgetManager type argument readable through superType at runtime.
 */
class ForgetManagerBind : TypeReference<IForgetManager>()
