/*
 * Fetches account data via getMyAccounts on the injected service and returns it as a Result. The
 * raw response goes to the global result handler when one is registered, and handleSuccess then
 * converts it. Any thrown Throwable becomes an error Result via handleException and is passed to
 * checkTokenExpired.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.account.data.MyAccountEntity
import com.pelvivio.commonmodules.biz.setting.account.network.IMyAccountService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class MyAccountManager(private val service: IMyAccountService) : IMyAccountManager {
    override suspend fun getMyAccount(): Result<MyAccountEntity> {
        return try {
            val apiResultEntity = service.getMyAccounts()
            CommonResultHandler.handler?.handleResult(apiResultEntity)
            handleSuccess(apiResultEntity)
        } catch (e: Throwable) {
            val result = handleException<MyAccountEntity>(e)
            checkTokenExpired(result)
            result
        }
    }
}
