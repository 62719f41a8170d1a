/*
 * Captures the IForgetService interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ForgetServiceBind : TypeReference<IForgetService>()
