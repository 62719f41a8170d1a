/*
 * Builds the IForgetService Retrofit client for a DI binding. It combines an HTTP client carrying
 * an ApiInterceptor with the resolved ITokenManager, the API base URL from IServerConfig, and a
 * Gson converter that maps camelCase properties to snake_case JSON keys.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal val ForgetServiceFactory: NoArgBindingDI<Any>.() -> IForgetService = {
    val config = instance<IServerConfig>()
    RetrofitFactory.buildClient(ApiInterceptor(instance<ITokenManager>()))
        .run {
            // Here `this` is the built client. Under the snake_case policy, a property such as
            // userName is read and written as user_name.
            Retrofit.Builder().baseUrl(config.apiBaseUrl())
                .client(this)
                .addConverterFactory(GsonConverterFactory.create(
                    GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                )) // 添加Gson转换器
                .build()
                .create(IForgetService::class.java)
        }
}
