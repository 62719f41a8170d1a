/*
 * Builds the Retrofit implementation of ISelectCenterService when its Kodein binding is resolved.
 * It pulls the untagged IServerConfig and ITokenManager out of the binding's direct DI, using
 * TypeReference subclasses to name their types. The token manager is wrapped in an ApiInterceptor
 * for the HTTP client, and Retrofit is pointed at the config's API base URL.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeToken
import org.kodein.type.typeToken

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object SelectCenterServiceFactory : (NoArgBindingDI<Any>) -> ISelectCenterService {
    /**
     * superType yields an untyped reflected type, so both TypeToken casts to the interface types
     * are unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(binding: NoArgBindingDI<Any>): ISelectCenterService {
        // tag = null picks the untagged binding.
        val serverConfig = binding.directDI.Instance(
            typeToken(ServerConfigInstance().superType) as TypeToken<IServerConfig>,
            tag = null
        )
        // The interceptor receives the token manager resolved at this invocation.
        val client = RetrofitFactory.buildClient(
            ApiInterceptor(
                binding.directDI.Instance(
                    typeToken(TokenManagerInstance().superType) as TypeToken<ITokenManager>,
                    tag = null
                )
            )
        )
        // Gson maps camelCase properties to underscored JSON keys, e.g. centerId is sent and read
        // as center_id.
        return Retrofit.Builder()
            .baseUrl(serverConfig.apiBaseUrl())
            .client(client)
            .addConverterFactory(
                GsonConverterFactory
                    .create(
                        GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .create()
                    )
            )
            .build()
            .create(ISelectCenterService::class.java)
    }
}
