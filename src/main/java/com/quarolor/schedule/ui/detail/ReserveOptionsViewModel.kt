/*
 * Runs reservations for one schedule and exposes each outcome as LiveData. reserve posts a pass
 * and membership id pair, and the switchMap starts a new liveData block for each pair. That block
 * runs the reservation and emits its Result. A fresh reserve ability is built from the schedule
 * and its customer on every attempt.
 */
package com.quarolor.schedule.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.IReservableAbility
import com.quarolor.schedule.biz.model.reserve.ReservableAbilityFactory
import com.quarolor.schedule.biz.model.reserve.ReserveResult

import commonmodules.biz.network.Result

class ReserveOptionsViewModel(private val schedule: ScheduleInfo, private val service: IScheduleService): ViewModel() {
    private val reserveEvent = MutableLiveData<Pair<Long?, Long?>>()

    /**
     * This runs only while reserveResult has an active observer. Rapid postValue calls can merge,
     * so only the last pair may be reserved.
     */
    val reserveResult: LiveData<Result<ReserveResult>> = reserveEvent.switchMap {
        liveData {
            emit(getReserveAbility().reserve(it.first, it.second))
        }
    }

    private fun getReserveAbility(): IReservableAbility {
        return ReservableAbilityFactory.createForFlexReg(schedule.id, false, service, schedule.customer.id)
    }

    fun reserve(passId: Long? = null, membershipId: Long? = null) {
        reserveEvent.postValue(Pair(passId, membershipId))
    }
}
