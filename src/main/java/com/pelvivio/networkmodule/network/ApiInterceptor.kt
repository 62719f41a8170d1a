package com.pelvivio.networkmodule.network

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the user's token. When the server rejects it (401), the token is refreshed once and the call retried;
 * a failed refresh hands the 401 on to the caller.
 */
class ApiInterceptor(private val tokenManager: ITokenManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request.newBuilder().header(AUTHORIZATION, tokenManager.authToken()).build())
        if (response.code != 401) {
            return response
        }
        val token = try {
            runBlocking { tokenManager.refreshToken() }
        } catch (e: Exception) {
            return response
        }
        response.close()
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, token).build())
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
