package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.SelectCenterManager

import org.kodein.type.TypeReference

/**
 * This captures SelectCenterManager, the same type that SelectCenterManagerProvider captures.
 */
class SelectCenterManagerAltProvider : TypeReference<SelectCenterManager>()
