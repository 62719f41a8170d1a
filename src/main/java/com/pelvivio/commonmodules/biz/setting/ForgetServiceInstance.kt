/*
 * Subclassing TypeReference fixes IForgetService as its type argument in a named class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService
import com.pelvivio.commonmodules.biz.defines.TypeReference

class ForgetServiceInstance : TypeReference<IForgetService>()
