package com.pelvivio.networkmodule.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * For calls made without a signed-in user: no token is sent.
 */
class PublicApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
