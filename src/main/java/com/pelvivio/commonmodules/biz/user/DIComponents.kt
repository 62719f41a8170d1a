/*
 * Declares the Kodein module that wires the user layer. It binds one shared user manager, a token
 * manager, two Retrofit services and several role interfaces that all resolve to that manager or
 * its logged-in user. Network calls take this path: each service's HTTP client carries an
 * ApiInterceptor built on ITokenManager, which reads the active user from IUserManager.loginUser.
 * The container that imports this module must also bind ISelectOrgManager, ItemSharedPreferences,
 * IFCMManager, ILoginManager and IServerConfig, or resolution fails.
 */
package com.pelvivio.commonmodules.biz.user

import com.pelvivio.commonmodules.biz.fcm.model.IFCMManager
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.data.network.IAccountService
import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLinkImplDefault
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.biz.user.model.TokenManager
import com.pelvivio.commonmodules.biz.user.model.UserAvatarViewModel
import com.pelvivio.commonmodules.biz.user.model.UserManager
import com.pelvivio.link.biz.user.model.DefaultActiveUserForNetwork
import com.pelvivio.link.biz.user.model.IActiveUserForNetwork
import com.pelvivio.networkmodule.network.ApiInterceptor
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import commonmodules.biz.user.model.AccountManager
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import org.kodein.di.with
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DIComponents {
    val userModule = DI.Module("userModule") {
        // A singleton, so every role binding below shares this one instance and its login state.
        bind<IUserManager>() with singleton {
            UserManager(
                instance<ISelectOrgManager>(),
                instance<ItemSharedPreferences>(),
                instance<IFCMManager>()
            )
        }

        // A provider, so each resolution builds a new TokenManager around whichever user is logged
        // in at that moment.
        bind<ITokenManager>() with provider {
            TokenManager(
                instance<IActiveUserForNetwork>(),
                instance<ILoginManager>()
            )
        }

        // Each resolution builds a new client and Retrofit instance and reads the base URL again.
        // LOWER_CASE_WITH_UNDERSCORES maps a field such as userName to the JSON key user_name.
        bind<IAccountService>() with provider {
            val serverConfig = instance<IServerConfig>()
            val client = RetrofitFactory.buildClient(ApiInterceptor(instance<ITokenManager>()))
            val baseUrl = serverConfig.apiBaseUrl()
            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
                .create(
                    IAccountService::class.java
                )
        }

        // Built the same way as IAccountService, so a change to the client, URL or Gson setup here
        // should be made in both.
        bind<ICheckConflictService>() with provider {
            val serverConfig = instance<IServerConfig>()
            val client = RetrofitFactory.buildClient(ApiInterceptor(instance<ITokenManager>()))
            val baseUrl = serverConfig.apiBaseUrl()
            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
                .create(
                    ICheckConflictService::class.java
                )
        }

        // Returns the shared user manager seen through a narrower interface.
        bind<IActiveUserForCenter>() with provider {

            instance<IUserManager>()

        }

        // Falls back to a default user when nobody is logged in
        bind<IActiveUserForNetwork>() with provider {
            (instance<IUserManager>().loginUser
                ?: DefaultActiveUserForNetwork())
        }


        // loginUser is read on each resolution, so a holder keeps the default or a stale user
        // until it resolves again.
        bind<IActiveUserForActiveLink>() with provider {
            (instance<IUserManager>().loginUser
                ?: IActiveUserForActiveLinkImplDefault())
        }

        // Same shared manager, exposed for app start-up.
        bind<IActiveUserForAppStart>() with provider {
            instance<IUserManager>()
        }

        // Each AccountManager gets a fresh service and the active user as of this resolution.
        bind<AccountManager>() with provider {
            AccountManager(
                instance<IAccountService>(),
                instance<IActiveUserForActiveLink>()
            )
        }

        // The view model resolves IActiveUserForActiveLink on its own, separate from the copy
        // inside the AccountManager it is given.
        bind<UserAvatarViewModel>() with provider {
            UserAvatarViewModel(
                instance<IUserManager>(),
                instance<AccountManager>(),
                instance<IActiveUserForActiveLink>()
            )
        }



    }

}
