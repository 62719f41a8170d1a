/*
 * Builds the IMMOService Retrofit client for a DI binding, using an HTTP client with an
 * ApiEncryptInterceptor and the mobile service base URL from IServerConfig.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService
import com.pelvivio.networkmodule.network.ApiEncryptInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.Gson

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Only IServerConfig is resolved here, because the interceptor takes no token manager.
 */
internal val MMOServiceFactory: NoArgBindingDI<Any> .() -> IMMOService = {
    val config = instance<IServerConfig>()
    RetrofitFactory.buildClient(ApiEncryptInterceptor())
        .run {
            // Plain Gson keeps property names as JSON keys, so unlike the snake_case services,
            // userName stays userName.
            Retrofit.Builder().baseUrl(config.mobileServiceBaseUrl())
                .client(this)
                .addConverterFactory(
                    GsonConverterFactory.create(
                    Gson()
                )) // 添加Gson转换器
                .build()
                .create(IMMOService::class.java)
        }
}
