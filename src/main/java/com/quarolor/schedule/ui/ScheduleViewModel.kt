/*
 * Feeds the schedule screen with center and category lists, the schedule list and role-based
 * visibility flags. Each loadSchedules call posts a pair to loadEvent, and switchMap turns every
 * post into a new fetch that reads centerId, categoryId and date at that moment, so these must be
 * set first. refreshSchedules replays the last pair, and saveState and state pass screen state to
 * the recovery helper.
 */
package com.quarolor.schedule.ui

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager
import com.pelvivio.commonmodules.biz.user.model.ActiveRole
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.quarolor.schedule.biz.model.IScheduleManager
import com.quarolor.schedule.biz.model.ScheduleListStateRecovery

import java.util.Calendar

class ScheduleViewModel(
    internal val scheduleManager: IScheduleManager,
    private val user: IActiveUserForCenter,
    private val centerManager: ISelectCenterManager,
    private val userManager: IUserManager,
    private val stateRecovery: ScheduleListStateRecovery
) : ViewModel() {

    var selectFamilyMember: SelectFamilyMember? = null
    var categoryId: Int? = null

    /**
     * First is the only-eligible flag, second the selected family member's id or null.
     */
    private val loadEvent = MutableLiveData<Pair<Boolean, Int?>>()
    val date = MutableLiveData<Calendar>()

    val centers = liveData { emit(centerManager.getCenterList()) }
    val categories = liveData { emit(centerManager.getCategoryList()) }
    /**
     * Each new loadEvent value cancels the previous fetch; with no centerId nothing is emitted,
     * and date must already hold a value or the !! throws.
     */
    val schedules = loadEvent.switchMap {
        liveData {
            val centerId = centerId ?: return@liveData
            emit(
                scheduleManager.getScheduleList(
                    centerId, it.second, categoryId, it.first, date.value!!.timeInMillis
                )
            )
        }
    }

    val currentCenter: CenterEntity? by lazy {
        user.currentCenter
    }

    /**
     * This initializer forces the lazy currentCenter at construction, so it starts as that
     * center's id or null.
     */
    var centerId: Int? = currentCenter?.id

    fun loadSchedules(isOnlyEligible: Boolean = false) {
        Log.d(
            FM_TAG,
            "load schedules isOnlyEligible : $isOnlyEligible, select family memberId = $selectFamilyMember"
        )
        // postValue dispatches later on the main thread, so rapid calls may collapse into the last
        // pair.
        loadEvent.postValue(isOnlyEligible to selectFamilyMember?.id)
    }

    /**
     * Runs the last load again, e.g. after a reservation changed elsewhere.
     */
    fun refreshSchedules() {
        // Does nothing before the first load; re-posting an equal pair still triggers switchMap.
        loadEvent.value?.let { loadEvent.postValue(it) }
    }

    private val role: ActiveRole?
        get() {
            val loginUser = userManager.loginUser
            return loginUser?.role
        }

    /**
     * True only when the role grants SHOW_RESERVE and a family member is selected; no logged-in
     * user gives false.
     */
    fun isReserveShown(): Boolean {
        return role?.let {
            ActivePermission.SHOW_RESERVE.isGranted(it)
        } == true && selectFamilyMember != null
    }

    fun isOnlyEligibleShown(): Boolean {
        return role?.let {
            ActivePermission.SHOW_ONLY_ELIGIBLE.isGranted(it)
        } == true
    }

    /**
     * Falls back to 0 when no user is logged in.
     */
    fun customerId() = userManager.loginUser?.customerId() ?: 0

    private fun customerName() = userManager.loginUser?.userInfo?.firstName ?: ""

    fun customerAsSelectedFamilyMember() =
        SelectFamilyMember(
            customerId(), customerName()
        )

    fun saveState(
        switcher: Boolean? = null,
        memberId: Int? = null,
        tabIndex: Int? = null
    ) {
        stateRecovery.saveState(switcher, memberId, tabIndex)
    }

    /**
     * Throws if the recovery helper holds no saved state.
     */
    val state get() = stateRecovery.getState()!!

    companion object {
        const val FM_TAG = "ScheduleViewModel"
    }
}
