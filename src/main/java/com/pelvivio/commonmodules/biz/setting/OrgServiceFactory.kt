/*
 * Builds a Retrofit proxy for IOrgService that uses the API base URL from the bound IServerConfig,
 * an HTTP client carrying ApiInterceptor, and Gson with snake_case JSON names.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import commonmodules.biz.setting.org.data.network.IOrgService
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OrgServiceFactory : Function1<NoArgBindingDI<*>, IOrgService> {
    override fun invoke(di: NoArgBindingDI<*>): IOrgService = with(di) {
        val serverConfig = instance<IServerConfig>()
        // The interceptor's own dependency is resolved from the container by its parameter type.
        val client = RetrofitFactory.buildClient(ApiInterceptor(instance()))
        val baseUrl = serverConfig.apiBaseUrl()
        // Maps a Kotlin property such as orgId to the JSON key org_id, both ways.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(IOrgService::class.java)
    }
}
