/*
 * Turns each requested date into a LiveData that fetches the current center's home facility list
 * and wraps each item as view data; the view model's switchMap calls apply once per new date.
 */
package com.pelvivio.link.ui.home.facility

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import commonmodules.biz.network.Result

class HomeFacilityListSwitchMap(private val model: HomeFacilityListViewModel): Function<Long, LiveData<Result<List<HomeFacilityListItemViewData>>>> {
    override fun apply(input: Long): LiveData<Result<List<HomeFacilityListItemViewData>>> = liveData<Result<List<HomeFacilityListItemViewData>>> {
        val entity = model.center.currentCenter
        // Checked again here because the center can change between posting the date and this block
        // running.
        if (entity == null) {
            emit(Result.Error(Throwable("current center is null")))
            return@liveData
        }

        when (val result = model.facilityManager.getHomeFacilityList(entity.id, input)) {
            is Result.Success -> emit(Result.Success(result.data.map { HomeFacilityListItemViewData(it) }))
            is Result.Error -> emit(Result.Error(result.error))
        }
    }
}
