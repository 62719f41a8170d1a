/*
 * Wires the schedule feature into a Kodein DI module: a Retrofit network service, a manager built
 * on it, a list-state recovery helper and three view models. Every binding is a provider, so each
 * retrieval builds a new object and resolves its dependencies at that moment. Because of this,
 * declaration order inside the module does not matter. The server config, token manager,
 * active-user interfaces, center selector, user manager and shared preferences are not bound here,
 * so the container must get them from another module.
 */
package com.quarolor.schedule.biz

import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.IScheduleManager
import com.quarolor.schedule.biz.model.ScheduleListStateRecovery
import com.quarolor.schedule.biz.model.ScheduleManager
import com.quarolor.schedule.ui.ScheduleViewModel
import com.quarolor.schedule.ui.myaccount.CompletedClassesViewModel
import com.quarolor.schedule.ui.myaccount.FavoriteActivitiesActivityViewModel
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    val scheduleModule = DI.Module("schedule_module") {
        /* 此依賴宣告是一個 Schedule Service 網絡介面 */
        bind<IScheduleService>() with provider {
            val serverConfig = instance<IServerConfig>()
            val tokenManager = instance<ITokenManager>()
            // A new HTTP client, with the token manager wrapped in ApiInterceptor, is built each
            // time IScheduleService is retrieved.
            val okHttpClient = RetrofitFactory.buildClient(ApiInterceptor(tokenManager))
            // Retrofit's builder rejects a base URL whose path does not end with "/", so
            // apiBaseUrl must return one in that form.
            val baseUrl = serverConfig.apiBaseUrl()
            // Gson maps camelCase fields to snake_case JSON keys; for example, a field named
            // startTime reads and writes "start_time".
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
            // Retrofit generates the implementation of the annotated interface at runtime.
            retrofit.create(IScheduleService::class.java)
        }

        /* 此依賴宣告一個 ScheduleManager */
        bind<IScheduleManager>() with provider {
            val scheduleService = instance<IScheduleService>()
            ScheduleManager(scheduleService)
        }

        /* 此依賴宣告一個 Schedule Fragment 的 ViewModel */
        bind<ScheduleViewModel>() with provider {
            val scheduleManager = instance<IScheduleManager>()
            val activeUserForCenter = instance<IActiveUserForCenter>()
            val selectCenterManager = instance<ISelectCenterManager>()
            val userManager = instance<IUserManager>()
            // This resolves through the provider at the bottom of the module, so each view model
            // gets its own recovery object.
            val scheduleListStateRecovery = instance<ScheduleListStateRecovery>()
            ScheduleViewModel(
                scheduleManager,
                activeUserForCenter,
                selectCenterManager,
                userManager,
                scheduleListStateRecovery
            )
        }

        /* 此依賴宣告一個 FavoriteActivity 的 ViewModel */
        bind<FavoriteActivitiesActivityViewModel>() with provider {
            val scheduleManager = instance<IScheduleManager>()
            val activeUserForActiveLink = instance<IActiveUserForActiveLink>()
            FavoriteActivitiesActivityViewModel(scheduleManager, activeUserForActiveLink)
        }

        /* 此依賴宣告一个 CompletedClassesFragment 的 ViewModel */
        bind<CompletedClassesViewModel>() with provider {
            // This view model takes the raw service instead of IScheduleManager, so its calls go
            // straight to the network interface.
            val scheduleService = instance<IScheduleService>()
            CompletedClassesViewModel(scheduleService)
        }

        // Built from the active user and shared preferences; neither is bound in this module.
        bind<ScheduleListStateRecovery>()  with provider {
            val activeUserForActiveLink = instance<IActiveUserForActiveLink>()
            val sharedPreferences = instance<ItemSharedPreferences>()
            ScheduleListStateRecovery(activeUserForActiveLink, sharedPreferences)
        }
    }
}
