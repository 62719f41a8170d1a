/*
 * Contract for fetching account details, wrapped in a Result for success or error.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.setting.account.data.MyAccountEntity
import commonmodules.biz.network.Result

interface IMyAccountManager {

    suspend fun getMyAccount(): Result<MyAccountEntity>
}
