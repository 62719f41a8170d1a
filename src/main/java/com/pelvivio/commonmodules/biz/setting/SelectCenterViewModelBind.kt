package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectCenterViewModel

import org.kodein.type.TypeReference

/**
 * The subclass records SelectCenterViewModel in superType for building the DI type token.
 */
class SelectCenterViewModelBind : TypeReference<SelectCenterViewModel>()
