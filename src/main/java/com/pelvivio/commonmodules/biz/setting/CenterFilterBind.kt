package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter

import org.kodein.type.TypeReference

/**
 * The subclass keeps the ICenterFilter type argument readable through superType at runtime.
 */
class CenterFilterBind : TypeReference<ICenterFilter>()
