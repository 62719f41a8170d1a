/*
 * Captures the IMyAccountService network interface as a TypeReference subclass's argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.account.network.IMyAccountService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MyAccountServiceBind : TypeReference<IMyAccountService>()
