package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectOrgViewModel

import org.kodein.type.TypeReference

/**
 * The subclass records SelectOrgViewModel in superType for building the DI type token.
 */
class SelectOrgViewModelBind : TypeReference<SelectOrgViewModel>()
