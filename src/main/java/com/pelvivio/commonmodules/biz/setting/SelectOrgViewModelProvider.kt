package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectOrgViewModel

import org.kodein.type.TypeReference

/**
 * This captures SelectOrgViewModel, the same type that SelectOrgViewModelBind captures.
 */
class SelectOrgViewModelProvider : TypeReference<SelectOrgViewModel>()
