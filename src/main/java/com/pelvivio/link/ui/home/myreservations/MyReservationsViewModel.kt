/*
 * Drives the reservations list: loadReservations posts an empty event, switchMap turns it into a
 * MyReservationsSwitchMap LiveData, and loadReservationsResult delivers the grouped reservations.
 * Removing a reservation uses the same path to refresh the list. The services are public because
 * the switch map reads them from this model.
 */
package com.pelvivio.link.ui.home.myreservations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.biz.reservation.model.IReservationsManager
import com.pelvivio.link.biz.reservation.model.ReservationGroup
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result

import kotlinx.coroutines.launch

class MyReservationsViewModel(
        val reservationManager: IReservationsManager,
        val facilityService: IFacilityService,
        val scheduleService: IScheduleService,
        private val userManager: IUserManager,
        val userForActiveLink: IActiveUserForActiveLink
): ViewModel() {
    private val loadReservationsEvent = MutableLiveData<Void>()

    val loadReservationsResult: LiveData<Result<List<ReservationGroup>>> = loadReservationsEvent.switchMap(MyReservationsSwitchMap(this)::apply)

    fun loadReservations() {
        // Void has no instances, so null is the only value that can be posted; each post still
        // counts as a new event and triggers a reload.
        loadReservationsEvent.postValue(null)
    }

    fun removeActivityReservation(id: Int) {
        // Runs in viewModelScope, so it is cancelled if the model is cleared; the reload starts
        // only after the removal call returns.
        viewModelScope.launch {
            reservationManager.removeActivityReservation(id)
            loadReservations()
        }
    }

    fun canShowReservation(): Boolean {
        // True when the active user's role is granted SHOW_RESERVE.
        return ActivePermission.SHOW_RESERVE.isGranted(this.userForActiveLink.role)
    }

    fun signOut() {
        userManager.signOutLoginUser()
    }
}
