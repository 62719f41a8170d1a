package com.pelvivio.networkmodule.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * For the mobile-service calls, which carry no user token.
 */
class ApiEncryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
