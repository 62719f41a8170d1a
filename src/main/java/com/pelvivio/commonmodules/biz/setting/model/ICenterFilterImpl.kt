/*
 * Holds center-selection state backed by an ISelectCenterManager, starting from its current center
 * or a made default.
 */
package com.pelvivio.commonmodules.biz.setting.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import commonmodules.biz.network.Result
import kotlin.Unit

class ICenterFilterImpl(private val selectCenterManager: ISelectCenterManager) : ICenterFilter {

    override var selectedCenter = selectCenterManager.currentCenter ?: CenterEntity.make()

    /**
     * Starts as a one-item list, so it is never empty before loading.
     */
    override var centerList: List<CenterEntity> = listOf(selectedCenter)
        private set

    override val centerListResult: LiveData<Result<Unit>> = liveData {
        when (val result = selectCenterManager.getCenterList()) {
            is Result.Success -> {
                // Assigned before emitting, so observers that read centerList see the loaded list.
                centerList = result.data
                emit(Result.Success(Unit))
            }
            is Result.Error -> emit(Result.Error(result.error))
        }
    }
}
