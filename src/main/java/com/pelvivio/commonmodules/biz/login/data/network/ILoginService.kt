/*
 * Declares Retrofit calls that post form-encoded fields to one token endpoint, with grant_type
 * telling credential login and refresh apart.
 */
package com.pelvivio.commonmodules.biz.login.data.network

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ILoginService {

    companion object {
        const val PATH_AUTHENTICATION_TOKEN = "/authorization-server/oauth/token"
    }

    @FormUrlEncoded
    @POST(PATH_AUTHENTICATION_TOKEN)
    suspend fun loginUser(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("is_guest") isGuest: Int = 0,
        @Field("grant_type") grantType: String = "mobile"
    ): ResultEntity<TokenEntity>

    /**
     * Only the refresh token must be given; code and grant type fall back to fixed defaults.
     */
    @FormUrlEncoded
    @POST(PATH_AUTHENTICATION_TOKEN)
    suspend fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("code") code: String = "read",
        @Field("grant_type") grantType: String = "mobile_refresh_token"
    ): ResultEntity<TokenEntity>
}
