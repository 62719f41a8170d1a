/*
 * Bridges the active user to ITokenManager. authToken is forwarded to the user, and on refresh the
 * user's new token is handed to loginManager.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.link.biz.user.model.IActiveUserForNetwork
import com.pelvivio.networkmodule.network.ITokenManager

class TokenManager(
    private val user: IActiveUserForNetwork,
    private val loginManager: ILoginManager
) : ITokenManager {

    override fun authToken(): String {
        return user.authToken()
    }

    override suspend fun refreshToken(): String {
        // The value returned is read again from user, not taken from newToken, so it is whatever
        // user holds after loginManager has run.
        val newToken = user.refreshToken()
        loginManager.refreshToken(newToken)
        return authToken()
    }
}
