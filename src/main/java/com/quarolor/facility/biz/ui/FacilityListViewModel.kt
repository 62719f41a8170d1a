/*
 * Fetches the facility list for a tab: each value on loadListEvent starts a fresh fetch with the
 * filter's center and selected date, and the outcome is exposed through loadListResult.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.quarolor.facility.biz.model.IFacilityManager

import commonmodules.biz.network.Result

class FacilityListViewModel(private val facilityManager: IFacilityManager) : ViewModel() {

    /**
     * Must be set before the first event, because it is read inside each fetch.
     */
    lateinit var filter: IFacilityTabCommonFilter

    val loadListEvent = MutableLiveData<Void>()

    // Each event reloads the facility list for the filter's center and date
    val loadListResult: LiveData<Result<List<FacilityEntity>>> =
        loadListEvent.switchMap {
            liveData {
                val result = facilityManager.getFacilityTabFacilityList(filter.centerId(), filter.selectedDate())
                // Any other Result kind emits nothing, so observers get no update for it.
                if (result is Result.Success) emit(Result.Success(result.data))
                else if (result is Result.Error) emit(Result.Error(result.error))
            }
        }
}
