/*
 * Runs reserve, cancel, watch, withdraw, conflict-check and add-to-calendar actions for one item
 * and exposes each outcome as LiveData. Each action pairs a trigger with a result: a new trigger
 * value makes switchMap start a fresh liveData coroutine that calls an ability and emits its
 * Result. The abilities are built from the wrapper at call time. Results are produced only while
 * the result LiveData has an active observer.
 */
package com.quarolor.schedule.ui.detail

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService
import com.pelvivio.commonmodules.biz.utils.ICheckConflictsAbility
import com.pelvivio.commonmodules.biz.utils.ICheckConflictsAbilityImpl
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.ICalendarEventAbilityImplActivity
import com.quarolor.schedule.biz.model.calendar.ICalendarEventAbility
import com.quarolor.schedule.biz.model.reserve.IReservableAbility
import com.quarolor.schedule.biz.model.reserve.ReservableAbilityFactory
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import commonmodules.biz.network.Result

class ReserveActionViewModel(
    private val service: IScheduleService,
    private val checkConflictService: ICheckConflictService
) : ViewModel() {
    /**
     * Both lateinit properties must be assigned before the first action runs. The ability getters
     * and the calendar call read them inside the coroutine and throw
     * UninitializedPropertyAccessException if they are unset.
     */
    lateinit var needPermissionMsg: String
    lateinit var wrapper: IReserveActionWrapper

    /**
     * Typed as Void, this trigger can only carry null, and its emission alone starts a check. It
     * is public, so callers set or post it directly, unlike the private cancel, watch and withdraw
     * triggers.
     */
    val checkConflictsEvent = MutableLiveData<Void>()
    /**
     * Each new trigger value replaces the previous inner liveData, so a result still pending from
     * an earlier emission is no longer forwarded.
     */
    val checkConflictsResult: LiveData<Result<Unit>> = checkConflictsEvent.switchMap {
        liveData {
            emit(checkConflictsAbility.checkConflicts())
        }
    }

    val reserveEvent = MutableLiveData<Void>()
    val reserveResult: LiveData<Result<ReserveResult>> = reserveEvent.switchMap {
        liveData {
            emit(reserveAbility.tryReserve())
        }
    }

    private val cancelEvent = MutableLiveData<Void>()
    val cancelResult: LiveData<Result<ReserveResult>> = cancelEvent.switchMap {
        liveData {
            emit(reserveAbility.cancel())
        }
    }

    private val watchEvent = MutableLiveData<Void>()
    val watchResult: LiveData<Result<Boolean>> = watchEvent.switchMap {
        liveData {
            emit(reserveAbility.watch())
        }
    }

    private val withdrawEvent = MutableLiveData<Void>()
    val withdrawResult: LiveData<Result<Boolean>> = withdrawEvent.switchMap {
        liveData {
            emit(reserveAbility.withdraw())
        }
    }

    /**
     * The Activity sent here is handed to addToCalendar together with needPermissionMsg.
     */
    val addCalendarEvent = MutableLiveData<Activity>()
    val addCalendarResult: LiveData<Result<Unit>> = addCalendarEvent.switchMap { activity ->
        liveData {
            emit(calendarAbility.addToCalendar(activity, needPermissionMsg))
        }
    }

    // Built anew on each access so it reflects the wrapper's current state
    private val reserveAbility: IReservableAbility
        get() = when (wrapper.activityType()) {
            // Only FLEX_REG uses the flex-reg factory, and every other activity type goes to
            // createForActivity with the same four arguments.
            ActivityType.FLEX_REG -> {
                ReservableAbilityFactory.createForFlexReg(
                    wrapper.id(),
                    wrapper.isReserved(),
                    service,
                    wrapper.checkConflictsInfo().customerId()
                )
            }
            else -> {
                ReservableAbilityFactory.createForActivity(
                    wrapper.id(),
                    wrapper.isReserved(),
                    service,
                    wrapper.checkConflictsInfo().customerId()
                )
            }
        }

    private val calendarAbility: ICalendarEventAbility
        get() = ICalendarEventAbilityImplActivity(wrapper.calendarInfo())

    private val checkConflictsAbility: ICheckConflictsAbility
        get() = ICheckConflictsAbilityImpl(checkConflictService, wrapper.checkConflictsInfo())

    /**
     * postValue hands the value to the main thread, so these may be called from any thread.
     * Several posts made before delivery collapse into one action.
     */
    fun cancel() {
        cancelEvent.postValue(null)
    }

    fun watch() {
        watchEvent.postValue(null)
    }

    fun withdraw() {
        withdrawEvent.postValue(null)
    }
}
