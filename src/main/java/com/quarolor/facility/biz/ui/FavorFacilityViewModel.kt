/*
 * Keeps the favorite facilities of the selected center: refreshFavorFacilities posts an event that
 * makes facilities fetch the list for centerFilter's current center. Reorder and delete calls run
 * in viewModelScope and do not refresh the list themselves. Callers observe facilities, then call
 * refreshFavorFacilities to load or reload it.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.quarolor.facility.biz.data.entity.FavorFacilityEntity
import com.quarolor.facility.biz.data.entity.FavorOrderEntity
import com.quarolor.facility.biz.model.IFacilityManager

import commonmodules.biz.network.Result

import kotlinx.coroutines.launch

class FavorFacilityViewModel(
    private val facilityManager: IFacilityManager,
    private val user: IActiveUserForCenter,
    val centerFilter: ICenterFilter
) : ViewModel() {

    private val favorListEvent = MutableLiveData<Void>()

    // Each event reloads the favorites of the currently selected center
    val facilities: LiveData<Result<List<FavorFacilityEntity>>> =
        favorListEvent.switchMap {
            // The center is read when the fetch runs, so a refresh after the center changes loads
            // the new center's favorites.
            liveData { emit(facilityManager.getFavorFacilityList(centerFilter.selectedCenter.id.toLong())) }
        }

    fun refreshFavorFacilities() {
        // The event carries no data, so null is posted; postValue allows calling from a background
        // thread.
        favorListEvent.postValue(null)
    }

    fun updateFavorOrders(favorOrders: List<FavorOrderEntity>) {
        viewModelScope.launch {
            facilityManager.updateFavorOrder(favorOrders)
        }
    }

    fun deleteFavorite(favorId: Long) {
        viewModelScope.launch {
            facilityManager.deleteFavorite(favorId)
        }
    }

}
