package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IForgetService type argument readable through superType at runtime.
 */
class ForgetServiceBind : TypeReference<IForgetService>()
