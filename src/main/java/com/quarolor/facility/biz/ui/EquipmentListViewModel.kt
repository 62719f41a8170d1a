/*
 * Loads the equipment type list for the filter's selected center and date each time loadListEvent
 * receives a value, and exposes it as loadListResult. The filter must be assigned before the first
 * event, because the query reads centerId and selectedDate from it and an unassigned lateinit
 * throws.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.model.IFacilityManager

import commonmodules.biz.network.Result

class EquipmentListViewModel constructor(
    private val facilityManager: IFacilityManager,
    private val user: IActiveUserForActiveLink
) : ViewModel() {

    lateinit var filter: IFacilityTabCommonFilter

    val loadListEvent = MutableLiveData<Void>()
    val loadListResult: LiveData<Result<List<EquipmentTypeEntity>>> = loadListEvent.switchMap {
        liveData {
            val result = facilityManager.getFacilityTabEquipmentTypeList(centerId, selectedDate)
            // A result that is neither Success nor Error emits nothing, so observers get no value
            // for that load.
            if (result is Result.Success) {
                emit(Result.Success(result.data))
            } else if (result is Result.Error) {
                emit(Result.Error(result.error))
            }
        }
    }

    val isMembership  get() = user.isMembershipCustomer()

    val selectedDate get() = filter.selectedDate()
    val centerId get() = filter.centerId()
    val centerName get() = filter.centerName()
}
