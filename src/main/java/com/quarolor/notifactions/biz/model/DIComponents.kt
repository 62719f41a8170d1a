package com.quarolor.notifactions.biz.model

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.quarolor.notifactions.biz.model.data.service.INotificationsService
import com.quarolor.notifactions.ui.NotificationDetailViewModel
import com.quarolor.notifactions.ui.NotificationsViewModel
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    /**
     * 通知模块
     */
    val notificationsModule = DI.Module("notifications_module") {
        // region data service
        bind<INotificationsService>() with provider {
            // Bound with provider, so every resolution builds a new HTTP client, Gson and Retrofit
            // instance; nothing here is shared between consumers.
            val config: IServerConfig = instance()
            val tokenManager = instance<ITokenManager>()
            val httpClient = RetrofitFactory.buildClient(ApiInterceptor(tokenManager))
            val baseUrl = config.apiBaseUrl()
            // JSON keys map camelCase fields to snake_case, e.g. a notificationId field is read
            // and written as notification_id.
            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            val retrofit =
                Retrofit.Builder().baseUrl(baseUrl).client(httpClient).addConverterFactory(GsonConverterFactory.create(gson)).build()
            retrofit.create(INotificationsService::class.java)
        }
        // endregion

        // region business manager
        bind<INotificationsManager>() with provider {
            val api: INotificationsService = instance()
            val userManager: IActiveUserForActiveLink = instance()
            NotificationsManager(api, userManager)
        }
        // endregion

        // region viewmodel
        bind<NotificationDetailViewModel>() with provider {
            val manager: INotificationsManager = instance()
            NotificationDetailViewModel(manager)
        }

        bind<NotificationsViewModel>() with provider {
            val userManager: IActiveUserForActiveLink = instance()
            val manager: INotificationsManager = instance()
            NotificationsViewModel(userManager, manager)
        }
        // endregion
    }
}
