/*
 * An extra TypeReference subclass over the concrete SelectCenterManager, beside
 * SelectCenterManagerProvider.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.SelectCenterManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterManagerAltProvider : TypeReference<SelectCenterManager>()
