package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectCenterViewModel

import org.kodein.type.TypeReference

/**
 * This captures SelectCenterViewModel, the same type that SelectCenterViewModelBind captures.
 */
class SelectCenterViewModelProvider : TypeReference<SelectCenterViewModel>()
