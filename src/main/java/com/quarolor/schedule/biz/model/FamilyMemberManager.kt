/*
 * Loads the user's family members and tracks whether reserving for them is switched on. sync posts
 * a trigger, and switchMap runs a coroutine that fetches the members, stores the records, emits
 * Success(Unit) and notifies the mode listener. The fetch runs only once familyMemberResults is
 * observed. enable and disable set a pending flag that takes effect only when apply is called.
 * initSwitch sets the effective flag directly.
 */
package com.quarolor.schedule.biz.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class FamilyMemberManager(private val service: IScheduleService) : IFamilyMemberManager {

    override val familyMemberResults: LiveData<Result<Unit>>
    /**
     * Its value is always null; only the fact that it emits matters, because each emission starts
     * a new fetch.
     */
    private val familyMemberEvent = MutableLiveData<Void>()
    private var familyMemberList: List<FamilyMemberEntity>? = null
    private var isOn: Boolean = false
    /**
     * Pending choice; it stays invisible to isEnableFamilyMemberReserve until apply copies it into
     * isOn.
     */
    private var isOnTmp: Boolean = false
    private var familyMemberModeChangeListener: (() -> Unit)? = null

    init {
        familyMemberResults = familyMemberEvent.switchMap {
            liveData {
                val result = try {
                    val result = service.getFamilyMembers()
                    CommonResultHandler.handler?.handleResult(result)
                    result.handleSuccess()
                } catch (throwable: Throwable) {
                    throwable.handleException().apply { checkTokenExpired() }
                }
                when (result) {
                    is Result.Success -> {
                        // A failed fetch skips this, so the previously loaded list stays in place.
                        familyMemberList = result.data.records
                        emit(Result.Success(Unit))
                        familyMemberModeChangeListener?.invoke()
                    }
                    is Result.Error -> emit(Result.Error(result.error))
                }

            }
        }
    }

    override fun sync() {
        familyMemberEvent.postValue(null)
    }

    override fun getFamilyMemberList(head: List<FamilyMemberEntity>, tail: List<FamilyMemberEntity>): List<FamilyMemberEntity> {
        return ArrayList<FamilyMemberEntity>().apply {
            addAll(head)
            // For example, head [A], members [B, C] and tail [D] give [A, B, C, D]. Before the
            // first successful load, only head and tail are returned.
            addAll(familyMemberList ?: emptyList())
            addAll(tail)
        }
    }

    override fun canReserveForFamilyMember(): Boolean {
        return familyMemberList.run {
            if (isNullOrEmpty()) false
            else true
        }
    }

    override fun enableFamilyMemberReserve() {
        isOnTmp = true
    }

    override fun disableFamilyMemberReserve() {
        isOnTmp = false
    }

    override fun apply() {
        isOn = isOnTmp
        familyMemberModeChangeListener?.invoke()
    }

    override fun isEnableFamilyMemberReserve(): Boolean {
        // True only when a non-empty member list has loaded and the switch is on.
        return canReserveForFamilyMember() && isOn
    }

    override fun setOnFamilyMemberModeChangeListener(block: () -> Unit) {
        familyMemberModeChangeListener = block
    }

    override fun initSwitch(switchOn: Boolean) {
        // Returning early when nothing changes avoids firing the listener needlessly.
        if (switchOn == isOn) return
        isOn = switchOn
        familyMemberModeChangeListener?.invoke()
    }
}
