/*
 * Declares suspending Retrofit POST calls that send the same email and org code body to request a
 * forgotten login name or password, expecting no payload back.
 */
package com.pelvivio.commonmodules.biz.setting.forget.data

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

import retrofit2.http.Body
import retrofit2.http.POST

interface IForgetService {
    companion object {
        /**
         * Leading slashes make Retrofit resolve these paths from the host root, dropping any path
         * in the base URL.
         */
        const val PATH_FORGOT_LOGIN_NAME = "/portal/customers/signin/forgotloginname"
        const val PATH_FORGOT_PASSWORD = "/portal/customers/signin/forgotpassword"
    }

    @POST(PATH_FORGOT_LOGIN_NAME)
    suspend fun forgotLoginName(@Body requestBody: ForgetPWDParametersBody): ResultEntity<Unit>

    @POST(PATH_FORGOT_PASSWORD)
    suspend fun forgotPassword(@Body requestBody: ForgetPWDParametersBody): ResultEntity<Unit>
}
