/*
 * Backs a screen that fetches facility recommendations, remembers one chosen equipment time slot,
 * checks it for conflicts and reserves it. The caller selects a slot with selectEquipment first,
 * because checkConflict and doReserveNow post nothing while no slot is selected. Each posted event
 * feeds a switchMap, which starts a coroutine-backed LiveData. That LiveData runs its call only
 * while its result is observed.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.utils.ICheckConflictsAbilityImpl
import com.pelvivio.commonmodules.biz.utils.ICheckConflictsInfo
import com.quarolor.facility.biz.data.entity.EquipmentSummaryEntity
import com.quarolor.facility.biz.data.entity.FacilityRecommendationEntity
import com.quarolor.facility.biz.model.IFacilityManager

import commonmodules.biz.network.Result

class RecommendationViewModel(
    private val facilityManager: IFacilityManager,
    private val conflictService: ICheckConflictService,
    private val userForActiveLink: IActiveUserForActiveLink
) : ViewModel(), ICheckConflictsInfo {
    /**
     * Assigned only inside the conflictResult switchMap, so reading it before a conflict check has
     * been posted throws.
     */
    private lateinit var checkConflictsAbilityImpl: ICheckConflictsAbilityImpl

    fun getReserveResult(): LiveData<Result<Boolean>> = reserveResult

    fun getConflictResult(): LiveData<Result<Unit>> = conflictResult

    fun getRecommendationList(
        centerId: Long,
        categoryId: Long,
        startTime: Long,
        duration: Int
    ): LiveData<Result<FacilityRecommendationEntity>> {
        // Each call returns a new LiveData, so every call makes a fresh request once it is
        // observed.
        return liveData {
            emit(
                facilityManager.getFacilityRecommendationList(
                    centerId,
                    categoryId,
                    startTime,
                    duration
                )
            )
        }
    }

    /**
     * Null means no slot is chosen; start and end then report 0L.
     */
    var equipment: EquipmentSummaryEntity? = null

    private val reserveEvent = MutableLiveData<EquipmentSummaryEntity>()
    /**
     * Errors pass through, while a successful reservation's payload is dropped and reported as
     * true.
     */
    private val reserveResult = reserveEvent.switchMap {
        liveData {
            when (
                val result = facilityManager.reserveEquipment(
                    it.id,
                    it.start,
                    it.end
                )
            ) {
                is Result.Error -> emit(Result.Error(result.error))
                is Result.Success -> emit(Result.Success(true))
            }
        }
    }

    private val checkConflictEvent = MutableLiveData<ICheckConflictsInfo>()
    /**
     * Builds a new ability object for every posted event, passing the view model itself as the
     * source of start, end and customer.
     */
    private val conflictResult = checkConflictEvent.switchMap {
        checkConflictsAbilityImpl = ICheckConflictsAbilityImpl(conflictService, it)
        liveData { emit(checkConflictsAbilityImpl.checkConflicts()) }
    }

    fun isSelected(item: EquipmentSummaryEntity): Boolean {
        // The id, start and end must all match, so the same equipment at another time does not
        // count as selected.
        return item.id == equipment?.id &&
            item.start == equipment?.start &&
            item.end == equipment?.end
    }

    fun selectEquipment(eq: EquipmentSummaryEntity) {
        equipment = eq
    }

    fun checkConflict() {
        if (equipment != null) {
            // This view model supplies the conflict info (start, end, customer)
            checkConflictEvent.postValue(this)
        }
    }

    fun doReserveNow() {
        equipment?.let {
            reserveEvent.postValue(it)
        }
    }

    override fun start(): Long {
        return equipment?.start ?: 0L
    }

    override fun end(): Long {
        return equipment?.end ?: 0L
    }

    override fun customerId(): Int {
        return userForActiveLink.customerId()
    }
}
