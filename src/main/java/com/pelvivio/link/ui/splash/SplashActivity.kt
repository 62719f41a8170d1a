/*
 * Routes the app launch. onCreate first observes SplashViewModel's start page result and then
 * posts the event, so the answer arrives after the observer exists. The result is mapped to one
 * target activity, which is started, and the splash finishes itself.
 */
package com.pelvivio.link.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType
import com.pelvivio.commonmodules.ui.login.SplashViewModel
import com.pelvivio.link.ui.home.MainActivity
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.setting.org.SelectOrgActivity
import commonmodules.biz.network.Result
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * The launcher: opens the first page the user's saved state calls for. SELECT_CENTER goes to the login, which
 * opens the center choice itself.
 */
class SplashActivity : AppCompatActivity(), DIAware {
    override val di by closestDI()
    private val splashViewModel: SplashViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splashViewModel.appStartTypeResult.observe(this) {
            // An error result, and any page type other than SELECT_ORG or HOME, falls through to
            // LoginActivity.
            val page = when ((it as? Result.Success)?.data) {
                AppStartPageType.SELECT_ORG -> SelectOrgActivity::class.java
                AppStartPageType.HOME -> MainActivity::class.java
                else -> LoginActivity::class.java
            }
            startActivity(Intent(this, page))
            // Finishing keeps the splash off the back stack, so Back from the opened page leaves
            // the app.
            finish()
        }
        // The activity itself is the event value, and postValue delivers it on the main thread.
        splashViewModel.appStartTypeEvent.postValue(this)
    }
}
