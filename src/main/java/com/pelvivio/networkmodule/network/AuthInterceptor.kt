package com.pelvivio.networkmodule.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * For the token endpoint: the credentials travel in the form body, so the request goes as it is.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
