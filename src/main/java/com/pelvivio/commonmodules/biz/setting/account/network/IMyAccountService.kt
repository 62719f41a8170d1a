/*
 * Declares a Retrofit service whose suspending GET call returns the account counts wrapped in a
 * ResultEntity.
 */
package com.pelvivio.commonmodules.biz.setting.account.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.commonmodules.biz.setting.account.data.MyAccountEntity
import retrofit2.http.GET

interface IMyAccountService {

    companion object {
        /**
         * Relative path, resolved against the Retrofit base URL; suspend calls must run inside a
         * coroutine.
         */
        const val PATH_MY_ACCOUNTS = "portal/v2/myaccounts"
    }

    @GET(PATH_MY_ACCOUNTS)
    suspend fun getMyAccounts(): ResultEntity<MyAccountEntity>
}
