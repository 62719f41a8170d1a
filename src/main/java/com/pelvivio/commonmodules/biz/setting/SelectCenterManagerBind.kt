/*
 * Captures the ISelectCenterManager interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterManagerBind : TypeReference<ISelectCenterManager>()
