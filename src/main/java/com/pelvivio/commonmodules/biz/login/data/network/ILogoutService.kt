/*
 * Declares a Retrofit call that posts to the logout path with no fields and returns an untyped
 * result.
 */
package com.pelvivio.commonmodules.biz.login.data.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import retrofit2.http.POST

interface ILogoutService {

    @POST(PATH_AUTHENTICATION_LOGOUT)
    suspend fun logoutUser(): ResultEntity<Any>

    companion object {
        const val PATH_AUTHENTICATION_LOGOUT = "/authorization-server/oauth/logout"
    }
}
