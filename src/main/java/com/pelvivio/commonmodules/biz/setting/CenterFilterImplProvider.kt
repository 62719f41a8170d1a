/*
 * Fixes ICenterFilterImpl, not ICenterFilter itself, as this TypeReference subclass's argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilterImpl

import com.pelvivio.commonmodules.biz.defines.TypeReference

class CenterFilterImplProvider : TypeReference<ICenterFilterImpl>()
