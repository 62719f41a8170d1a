/*
 * A second TypeReference subclass over IForgetService, distinct from ForgetServiceBind by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ForgetServiceProvider : TypeReference<IForgetService>()
