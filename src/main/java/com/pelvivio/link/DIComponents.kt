/*
 * Registers a Kodein module that shares one Gson instance and builds the splash and main-screen
 * view models from interfaces bound in other modules.
 */
package com.pelvivio.link

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.commonmodules.ui.login.SplashViewModel
import com.pelvivio.link.ui.home.MainActivityViewModel
import com.quarolor.notifactions.biz.model.INotificationsManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

object DIComponents {

    val commonModule = DI.Module("commonModule") {

        // Built on first request and then reused; it maps camelCase fields to snake_case JSON
        // keys, so userName becomes user_name.
        bind<Gson>() with singleton {
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        }
        // Each request builds a new view model; its dependencies must be bound elsewhere, or
        // Kodein throws when resolving.
        bind<SplashViewModel>() with provider {
            SplashViewModel(instance<IActiveUserForAppStart>())
        }
        bind<MainActivityViewModel>() with provider {
            MainActivityViewModel(
                instance<INotificationsManager>(),
                instance<IActiveUserForActiveLink>(),
                instance<VersionHelper>()
            )
        }

    }
}
