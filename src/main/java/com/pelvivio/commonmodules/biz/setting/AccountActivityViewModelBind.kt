/*
 * Subclasses TypeReference with AccountActivityViewModel as its argument, giving a reusable
 * reflected type.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class AccountActivityViewModelBind : TypeReference<AccountActivityViewModel>()
