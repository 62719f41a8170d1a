/*
 * A second TypeReference subclass over IMyAccountService, distinct from MyAccountServiceBind by
 * class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.account.network.IMyAccountService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MyAccountServiceProvider : TypeReference<IMyAccountService>()
