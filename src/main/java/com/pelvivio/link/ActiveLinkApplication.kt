/*
 * Builds the app's dependency graph from shared and feature modules and sets up logging, icon
 * fonts and the shared application and result-handler hooks at start-up. It then resolves the
 * start-page decider from that graph off the main thread. ViewModels anywhere in the app come from
 * a factory bound in the graph, which looks each requested class up in that same graph.
 */
package com.pelvivio.link

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.multidex.MultiDexApplication
import arch.component.logger.MobileLog
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.ui.CommonApplication
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.font.ActiveModule
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.MaterialModule
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.android.x.androidXModule
import org.kodein.di.instance
import org.kodein.di.singleton
import org.kodein.type.erased

/**
 * Application class, holds DI object
 */
class ActiveLinkApplication: MultiDexApplication(), DIAware {

    /**
     * Setting this in the constructor lets instance work before onCreate runs; reading instance
     * before the application exists throws, because app is lateinit.
     */
    init {
        app = this
    }

    /**
     * DI.lazy defers building the graph until di is first read, so module code runs then rather
     * than during construction.
     */
    override val di: DI by DI.lazy {

        import(androidXModule(this@ActiveLinkApplication))

        import(DIComponents.commonModule)
        import(com.pelvivio.commonmodules.biz.login.DIComponents.loginModule)
        import(com.pelvivio.commonmodules.biz.fcm.DIComponents.fcmModule)
        import(com.pelvivio.commonmodules.biz.user.DIComponents.userModule)
        import(com.pelvivio.commonmodules.biz.setting.DIComponents.settingModule)

        import(com.pelvivio.link.biz.reservation.DIComponents.reservationModule)
        import(com.quarolor.facility.biz.DIComponents.facilityModule)
        import(com.quarolor.schedule.biz.DIComponents.scheduleModule)
        import(com.quarolor.notifactions.biz.model.DIComponents.notificationsModule)

        // The modules ask for a Context; the application is the one they get
        bind<Context>() with instance(this@ActiveLinkApplication)

        // Make App DI available to ViewModels across the whole app
        bind<ViewModelProvider.Factory>() with singleton { ViewModelFactory(di) }
    }


    class ViewModelFactory(private val di: DI): ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The lookup uses the erased runtime class, so every ViewModel requested must have a
            // binding in an imported module; whether a new object comes back depends on that
            // binding.
            return di.direct.Instance(erased(modelClass))
        }
    }

    override fun onCreate() {
        super.onCreate()
        MobileLog.init(this, getString(R.string.app_name), BuildConfig.DEBUG)

        Iconify.with(MaterialModule())
            .with(ActiveModule())

        CommonApplication.application = this

        // Provide Dependencies to the Common Modules
        CommonResultHandler.handler = ServerTimeManager


        // The work is tied to the process, not a screen; resolving appStart here may be what first
        // builds the whole graph, on a background thread.
        GlobalScope.launch {
            // Decide the start page in the background
            val appStart: IActiveUserForAppStart by di.instance()
            appStart.showAppStartPageType(this@ActiveLinkApplication)
        }
    }

    companion object {

        private lateinit var app: ActiveLinkApplication

        val instance: ActiveLinkApplication
            get() = app
    }
}
