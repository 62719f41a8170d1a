package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel

import org.kodein.type.TypeReference

/**
 * This captures AccountActivityViewModel, the same type that AccountActivityViewModelBind
 * captures.
 */
class AccountActivityViewModelProvider : TypeReference<AccountActivityViewModel>()
