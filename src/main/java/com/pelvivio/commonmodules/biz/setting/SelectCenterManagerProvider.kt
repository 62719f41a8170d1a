/*
 * Captures the concrete SelectCenterManager class, not its interface, as a TypeReference argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.SelectCenterManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterManagerProvider : TypeReference<SelectCenterManager>()
