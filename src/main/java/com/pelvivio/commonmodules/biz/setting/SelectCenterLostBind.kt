/*
 * Captures the ISelectCenterLost interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterLost

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterLostBind : TypeReference<ISelectCenterLost>()
