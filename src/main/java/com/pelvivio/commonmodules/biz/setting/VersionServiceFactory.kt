/*
 * Builds the IVersionService Retrofit client for a DI binding with the same setup as the MMO
 * service: an ApiEncryptInterceptor client, the mobile service base URL and default Gson.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.network.IVersionService
import com.pelvivio.networkmodule.network.ApiEncryptInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.Gson

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal val VersionServiceFactory: NoArgBindingDI<Any>.() -> IVersionService = {
    val config = instance<IServerConfig>()
    RetrofitFactory.buildClient(ApiEncryptInterceptor())
        .run {
            // Default Gson maps JSON keys to property names unchanged, so response fields must use
            // the exact Kotlin names.
            Retrofit.Builder().baseUrl(config.mobileServiceBaseUrl())
                .client(this)
                .addConverterFactory(
                    GsonConverterFactory.create(
                    Gson()
                )) // 添加Gson转换器
                .build()
                .create(IVersionService::class.java)
        }
}
