/*
 * Declares a Kodein module that wires the reservation feature: a Retrofit service, a manager over
 * it and four view models. The service combines the configured base URL, a client whose
 * ApiInterceptor is built over the token manager, and Gson mapping snake_case JSON. Every binding
 * is a provider, so each lookup builds a new object, including a new Retrofit instance and client.
 */
package com.pelvivio.link.biz.reservation

import com.pelvivio.link.biz.reservation.data.network.IReservationsService
import com.pelvivio.link.biz.reservation.model.IReservationsManager
import com.pelvivio.link.biz.reservation.model.ReservationsManager
import com.pelvivio.link.ui.home.HomeViewModel
import com.pelvivio.link.ui.home.currentCenter.HomeCurrentCenterViewModel
import com.pelvivio.link.ui.home.facility.HomeFacilityListViewModel
import com.pelvivio.link.ui.home.myreservations.MyReservationsViewModel
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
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
    val reservationModule = DI.Module(name = "reservation_module") {
        bind<IReservationsService>() with provider {
            val factory = RetrofitFactory
            val config: IServerConfig = instance()
            val tokenManager: ITokenManager = instance()
            // IServerConfig and ITokenManager are resolved from the container, so any DI this
            // module is imported into must bind both.
            val client = factory.buildClient(ApiInterceptor(tokenManager))
            val baseUrl = config.apiBaseUrl()
            // LOWER_CASE_WITH_UNDERSCORES maps a Kotlin field such as reservationId to the JSON
            // key reservation_id, both when parsing responses and when serialising requests.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(IReservationsService::class.java)
        }

        bind<IReservationsManager>() with provider {
            instance<IReservationsService>()
                .let {
                        service -> ReservationsManager(service)
                }
        }

        bind<MyReservationsViewModel>() with provider {
            // Each instance() is resolved by its constructor parameter's type, so every one of
            // those types must be bound in the container or the lookup throws at runtime.
            MyReservationsViewModel(instance(), instance(), instance(), instance(),
                instance())
        }

        bind<HomeCurrentCenterViewModel>() with provider {
            HomeCurrentCenterViewModel(instance(), instance(),
                instance(), instance())
        }

        bind<HomeFacilityListViewModel>() with provider {
            HomeFacilityListViewModel(instance(),
                instance(), instance())
        }

        bind<HomeViewModel>() with provider {
            HomeViewModel(instance(), instance(), instance(), instance())
        }

    }
}
