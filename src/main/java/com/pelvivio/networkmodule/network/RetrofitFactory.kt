package com.pelvivio.networkmodule.network

import com.pelvivio.networkmodule.network.serverConfig.AppEnv
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object RetrofitFactory {
    /**
     * System property "host:port": when set, every request goes to http://host:port with its path and its original
     * Host header kept (the stand-in server on this machine); unset, requests go to their own URLs.
     */
    const val SERVER_PROPERTY = "activelink.server"

    fun buildClient(interceptor: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
        // Read on each request: a client built before the setting (e.g. held by a singleton) follows it too.
        builder.addInterceptor { chain ->
            val request = chain.request()
            val server = System.getProperty(SERVER_PROPERTY) ?: return@addInterceptor chain.proceed(request)
            val url = request.url.newBuilder().scheme("http")
                .host(server.substringBefore(':')).port(server.substringAfter(':').toInt()).build()
            chain.proceed(request.newBuilder().url(url).header("Host", request.url.host).build())
        }
        if (AppEnv.isDebug()) {
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        return builder.build()
    }
}
