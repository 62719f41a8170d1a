/*
 * Turns a requested day-start time into the user's current center with today's open hours loaded.
 * Each value posted to loadCurrentCenterEvent reruns the switchMap block, which builds a Center
 * and reuses the last successful one while the center id stays the same. selectCenterLostEvent
 * emits once whether center selection has to be shown. isCancelShouldLogout and logout let the
 * view end the session when selection is cancelled with no center stored.
 */
package com.pelvivio.link.ui.home.currentCenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import com.pelvivio.commonmodules.biz.setting.model.Center
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterLost
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager

import commonmodules.biz.network.Result

class HomeCurrentCenterViewModel(
        private val selectCenterLost: ISelectCenterLost,
        internal val userForCenter: IActiveUserForCenter,
        private val userManager: IUserManager,
        internal val service: ISelectCenterService
) : ViewModel() {

    /**
     * Holds only the last center whose hours loaded successfully.
     */
    private var currentCenter: Center? = null
    val loadCurrentCenterEvent: MutableLiveData<Long> = MutableLiveData()

    val loadCurrentCenterResult: LiveData<Center> = loadCurrentCenterEvent.switchMap { currentTime ->
        liveData {
            // With no current center, nothing is emitted and observers keep their previous value.
            userForCenter.currentCenter?.let {
                // Reuse the cached center while the selected center is unchanged
                val previousResult = currentCenter
                // The check uses the id alone, so a later time for the same center re-emits the
                // cached hours without reloading them.
                if(previousResult == null || previousResult.centerId() != it.id) {
                    val center = Center(it, service)
                    when (val openHours = center.getTodayOpenHours(currentTime)) {
                        is Result.Success -> {
                            currentCenter = center
                            emit(center)
                        }
                        is Result.Error -> {
                            // Emitted without caching, so the next event tries again.
                            emit(center)
                        }
                    }
                } else {
                    emit(previousResult)
                }
            }
        }
    }

    val selectCenterLostEvent = liveData {
        emit(selectCenterLost.isNeedShowSelectCenter())
    }

    /**
     * True only when no center is stored, so cancelling selection leaves nothing to show.
     */
    fun isCancelShouldLogout(): Boolean = userForCenter.currentCenter == null

    fun logout() {
        userManager.signOutLoginUser()
    }
}
