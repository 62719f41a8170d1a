/*
 * Declares a Kodein DI module that binds the facility HTTP service, its manager and five view
 * models. Every binding is a provider, so each retrieval builds a fresh object, and the untyped
 * instance() calls are resolved by Kodein from the constructor parameter types. The container that
 * imports this module must also bind IServerConfig and IActiveUserForActiveLink, along with
 * whatever the other constructors request.
 */
package com.quarolor.facility.biz

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.facility.biz.model.FacilityManager
import com.quarolor.facility.biz.model.IFacilityManager
import com.quarolor.facility.biz.ui.EquipmentListViewModel
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.quarolor.facility.biz.ui.FacilityListViewModel
import com.quarolor.facility.biz.ui.FavorFacilityViewModel
import com.quarolor.facility.biz.ui.RecommendationViewModel
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    val facilityModule = DI.Module("facility_module") {
        // Because this is a provider, buildClient, the Gson setup and the Retrofit build all run
        // again on every retrieval of IFacilityService.
        bind<IFacilityService>() with provider {
            val config = instance<IServerConfig>()
            val retrofit = RetrofitFactory.buildClient(ApiInterceptor(instance())).let { client ->
                val baseUrl = config.apiBaseUrl()
                // Gson configured for lower-case, underscore-separated field names
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                // With this policy, a Kotlin property named facilityId is read from and written to
                // the JSON key facility_id.
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            }
            // Retrofit generates the implementation of the service interface from its annotations,
            // using the base URL and converter set above.
            retrofit.create(IFacilityService::class.java)
        }

        bind<IFacilityManager>() with provider {
            FacilityManager(instance())
        }

        bind<FacilitiesViewModel>() with provider {
            FacilitiesViewModel(instance())
        }

        bind<FacilityListViewModel>() with provider {
            FacilityListViewModel(instance())
        }

        bind<EquipmentListViewModel>() with provider {
            // Only the user dependency is typed explicitly; the first argument's type comes from
            // the constructor.
            EquipmentListViewModel(instance(), instance<IActiveUserForActiveLink>())
        }

        bind<RecommendationViewModel>() with provider {
            RecommendationViewModel(instance(), instance(), instance<IActiveUserForActiveLink>())
        }

        bind<FavorFacilityViewModel>() with provider {
            FavorFacilityViewModel(instance(), instance(), instance())
        }
    }
}
