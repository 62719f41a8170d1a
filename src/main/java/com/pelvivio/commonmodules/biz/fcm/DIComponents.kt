/*
 * Declares a Kodein module that supplies the FCM service and manager. The service is a Retrofit
 * client aimed at the configured mobile-service base URL. The manager gets its constructor
 * argument from the same container. Both bindings are providers, so each lookup builds a new
 * instance.
 */
package com.pelvivio.commonmodules.biz.fcm

import com.pelvivio.commonmodules.biz.fcm.data.network.IFCMService
import com.pelvivio.commonmodules.biz.fcm.model.FCMManager
import com.pelvivio.commonmodules.biz.fcm.model.IFCMManager
import com.pelvivio.networkmodule.network.PublicApiInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    val fcmModule = DI.Module("fcm_module") {
        bind<IFCMService>() with provider {
            // IServerConfig must be bound in the container that imports this module, or resolving
            // IFCMService fails.
            val serverConfig = instance<IServerConfig>()
            RetrofitFactory.buildClient(PublicApiInterceptor())
                .let {
                    val baseUrl = serverConfig.mobileServiceBaseUrl()
                    // JSON keys are matched as lower-case underscored names, so for example a
                    // property resultCode is read from result_code.
                    val gson = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                    Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(it)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build().create(IFCMService::class.java)
                }
        }

        bind<IFCMManager>() with provider {
            FCMManager(instance())
        }
    }
}
