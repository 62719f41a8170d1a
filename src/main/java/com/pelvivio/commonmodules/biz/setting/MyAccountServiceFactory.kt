/*
 * Builds the IMyAccountService Retrofit client for a DI binding, set up the same way as the forget
 * service: an ApiInterceptor holding the resolved ITokenManager, the API base URL from
 * IServerConfig, and snake_case Gson naming.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.account.network.IMyAccountService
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

/**
 * If IServerConfig or ITokenManager is missing from the container, resolution fails when this
 * binding runs.
 */
internal val MyAccountServiceFactory: NoArgBindingDI<Any>.() -> IMyAccountService = {
    val config = instance<IServerConfig>()
    RetrofitFactory.buildClient(ApiInterceptor(instance<ITokenManager>()))
        .run {
            // With this naming policy, a property accountId maps to the JSON key account_id.
            Retrofit.Builder().baseUrl(config.apiBaseUrl())
                .client(this)
                .addConverterFactory(GsonConverterFactory.create(
                    GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                )) // 添加Gson转换器
                .build()
                .create(IMyAccountService::class.java)
        }
}
