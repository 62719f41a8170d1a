/*
 * Captures the IForgetManager interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ForgetManagerBind : TypeReference<IForgetManager>()
