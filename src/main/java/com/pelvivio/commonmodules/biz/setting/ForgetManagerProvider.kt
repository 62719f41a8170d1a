/*
 * Captures the concrete ForgetManager class, not its interface, as a TypeReference argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.ForgetManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ForgetManagerProvider : TypeReference<ForgetManager>()
