/*
 * Fixes the ICenterFilter interface as a TypeReference argument for type lookup.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter

import com.pelvivio.commonmodules.biz.defines.TypeReference

class CenterFilterBind : TypeReference<ICenterFilter>()
