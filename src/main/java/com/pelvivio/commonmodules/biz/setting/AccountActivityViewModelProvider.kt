/*
 * Another TypeReference subclass fixed to AccountActivityViewModel, separate from the Bind type.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class AccountActivityViewModelProvider : TypeReference<AccountActivityViewModel>()
