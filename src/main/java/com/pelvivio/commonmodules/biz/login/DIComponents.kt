/*
 * Declares a Kodein DI module that wires the login feature: Retrofit services for the login and
 * logout endpoints, a shared-preferences store, a login manager and the login view model.
 * Services, manager and view model are bound as providers, so each retrieval builds a fresh
 * object, including a new HTTP client and Gson for each service. SharedPreferences and
 * ItemSharedPreferences are singletons. Context, IServerConfig and ITokenManager are resolved from
 * the container, so whatever DI imports this module must bind them.
 */
package com.pelvivio.commonmodules.biz.login

import android.content.Context
import android.content.SharedPreferences
import com.pelvivio.commonmodules.biz.login.data.network.ILoginService
import com.pelvivio.commonmodules.biz.login.data.network.ILogoutService
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.login.model.LoginManager
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.ui.login.LoginViewModel
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.AuthInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    val loginModule = DI.Module(
        name = "login_module"
    ) {
        bind<ILoginService>() with provider {
            val serverConfig = instance<IServerConfig>()
            // Login requests use AuthInterceptor alone, with no token manager, unlike the logout
            // service below.
            val client = RetrofitFactory.buildClient(AuthInterceptor())
            // The API uses snake_case field names
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            Retrofit.Builder()
                .baseUrl(serverConfig.apiBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ILoginService::class.java)
        }

        bind<ILogoutService>() with provider {
            val serverConfig = instance<IServerConfig>()
            val tokenManager = instance<ITokenManager>()
            // Logout requests use ApiInterceptor, given the container's ITokenManager; otherwise
            // this matches the login service, snake_case Gson included.
            val client = RetrofitFactory.buildClient(ApiInterceptor(tokenManager))
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            Retrofit.Builder()
                .baseUrl(serverConfig.apiBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ILogoutService::class.java)
        }

        // One private preferences file named active_link, created once and shared by everything in
        // this container that asks for SharedPreferences.
        bind<SharedPreferences>() with singleton {
            instance<Context>().getSharedPreferences(
                "active_link",
                Context.MODE_PRIVATE
            )
        }
        bind<ItemSharedPreferences>() with singleton {
            ItemSharedPreferences(instance(), instance())
        }
        // Constructor arguments are resolved by parameter type, and a new LoginManager is built on
        // every request.
        bind<ILoginManager>() with provider {
            LoginManager(instance(), instance(), instance())
        }

        // All six arguments are resolved by type on each retrieval; as a provider, this gives
        // callers a new view model every time.
        bind<LoginViewModel>() with provider {
            LoginViewModel(instance(), instance(), instance(), instance(),instance(),
                instance()
            )
        }
    }
}
