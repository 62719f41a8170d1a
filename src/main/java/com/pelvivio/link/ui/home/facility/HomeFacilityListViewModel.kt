/*
 * Holds the home facility list state: loadFacilityList posts a date, and switchMap hands it to
 * HomeFacilityListSwitchMap, whose LiveData replaces the previous one behind
 * loadFacilityListResult. The switch map reads facilityManager and center back from this model, so
 * both must stay public.
 */
package com.pelvivio.link.ui.home.facility

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.quarolor.facility.biz.model.IFacilityManager

import commonmodules.biz.network.Result

class HomeFacilityListViewModel(
        val facilityManager: IFacilityManager,
        val center: IActiveUserForCenter,
        private val userForActiveLink: IActiveUserForActiveLink
): ViewModel() {
    private val loadFacilityListEvent = MutableLiveData<Long>()

    val loadFacilityListResult: LiveData<Result<List<HomeFacilityListItemViewData>>> = loadFacilityListEvent.switchMap(HomeFacilityListSwitchMap(this)::apply)

    /**
     * Does nothing while no center is set, so no request starts; with postValue, several calls
     * made before the main thread runs leave only the last date.
     */
    fun loadFacilityList(date: Long) {
        center.currentCenter?.let {
            loadFacilityListEvent.postValue(date)
        }
    }

    /**
     * True when the active user's role is granted SHOW_FAVORITE.
     */
    fun canShowAll(): Boolean {
        return ActivePermission.SHOW_FAVORITE.isGranted(this.userForActiveLink.role)
    }
}
