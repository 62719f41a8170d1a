/*
 * Loads the recent reservations when triggered and wraps each returned item in a ReservationGroup,
 * together with the active user and the facility and schedule services taken from the view model.
 * The input carries no data, and each new event starts a fresh fetch.
 */
package com.pelvivio.link.ui.home.myreservations

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.pelvivio.link.biz.reservation.model.ReservationGroup

import commonmodules.biz.network.Result

class MyReservationsSwitchMap(private val model: MyReservationsViewModel): Function<Void, LiveData<Result<List<ReservationGroup>>>> {
    override fun apply(input: Void?): LiveData<Result<List<ReservationGroup>>> = liveData<Result<List<ReservationGroup>>> {
        when (val result = model.reservationManager.getRecentReservations()) {
            is Result.Success -> emit(Result.Success(result.data.map {
                ReservationGroup(it, model.userForActiveLink, model.facilityService, model.scheduleService)
            }))
            is Result.Error -> emit(Result.Error(result.error))
        }
    }
}
