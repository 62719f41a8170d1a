/*
 * Declares suspend calls that obtain a token by credentials, by refresh token or as a guest, each
 * wrapped in Result.
 */
package com.pelvivio.commonmodules.biz.login.model

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import commonmodules.biz.network.Result

interface ILoginManager {

    suspend fun login(username: String, password: String): Result<TokenEntity>
    suspend fun refreshToken(refreshToken: String): Result<TokenEntity>
    suspend fun guestLogin():Result<TokenEntity>

}
