/*
 * Obtains tokens from the login service and records them with the user manager. Every method
 * follows one path: call the service, pass any returned data to signInLoginUser, and give the raw
 * response to the shared result handler if one is set. It then converts the response with
 * handleSuccess. Any throwable, including a missing organisation, becomes a failure Result through
 * handleException, and checkTokenExpired is then applied to it.
 */
package com.pelvivio.commonmodules.biz.login.model

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.login.data.network.ILoginService
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class LoginManager(
    private val service: ILoginService,
    private val selectOrgManager: ISelectOrgManager,
    private val userManager: IUserManager
) : ILoginManager {

    override suspend fun login(
        username: String,
        password: String
    ): Result<TokenEntity> {
        try {
            // A missing selected organisation or code throws here, so the catch turns it into a
            // failure Result before any network call.
            val code = selectOrgManager.selectOrg?.code
                ?: throw NullPointerException()
            val response = service.loginUser(username, password, code)
            // Sign-in happens only when the response carries data, and before the result handler
            // sees the response.
            response.data?.let {
                userManager.signInLoginUser(it)
            }

            CommonResultHandler.handler?.handleResult(response)
            return response.handleSuccess()
        } catch (e: Throwable) {
            val result = e.handleException<TokenEntity>()
            result.checkTokenExpired()
            return result
        }
    }

    override suspend fun refreshToken(refreshToken: String): Result<TokenEntity> {
        try {
            // Unlike the other two calls, refresh needs no selected organisation, because the
            // service supplies its own code default.
            val response = service.refreshToken(refreshToken)
            response.data?.let {
                userManager.signInLoginUser(it)
            }

            CommonResultHandler.handler?.handleResult(response)
            return response.handleSuccess()
        } catch (e: Throwable) {
            val result = e.handleException<TokenEntity>()
            result.checkTokenExpired()
            return result
        }
    }


    override suspend fun guestLogin(): Result<TokenEntity> {
        try {
            val code = selectOrgManager.selectOrg?.code
                ?: throw NullPointerException()
            // Guest login reuses the credential call with fixed placeholder credentials and
            // is_guest set to 1.
            val response = service.loginUser(GUEST_USER_NAME, GUEST_PASSWORD, code, IS_GUEST_GUEST)
            response.data?.let {
                userManager.signInLoginUser(it)
            }

            CommonResultHandler.handler?.handleResult(response)
            return response.handleSuccess()
        } catch (e: Throwable) {
            val result = e.handleException<TokenEntity>()
            result.checkTokenExpired()
            return result
        }
    }

    companion object {
        const val GUEST_USER_NAME = "userName"
        const val GUEST_PASSWORD = "password"
        const val IS_GUEST_GUEST = 1
    }
}
