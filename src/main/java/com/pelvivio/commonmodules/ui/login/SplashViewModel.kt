/*
 * Turns each Context posted to appStartTypeEvent into a query for which start page to show.
 * switchMap drops the previous inner liveData, so observers of appStartTypeResult get only the
 * result for the most recently posted context.
 */
package com.pelvivio.commonmodules.ui.login

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.user.model.AppStartPageType
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart

import commonmodules.biz.network.Result

class SplashViewModel(private val appStart: IActiveUserForAppStart) : ViewModel() {

    val appStartTypeEvent = MutableLiveData<Context>()

    val appStartTypeResult: LiveData<Result<AppStartPageType>> =
        appStartTypeEvent.switchMap { context ->
            liveData {
                emit(appStart.showAppStartPageType(context))
            }
        }
}
