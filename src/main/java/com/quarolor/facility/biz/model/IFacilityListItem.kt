/*
 * Pairs a FacilityEntity with a suspend call that loads its detail as a commonmodules Result.
 */
package com.quarolor.facility.biz.model

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.quarolor.facility.biz.data.entity.FacilityDetailEntity

/**
 * 设施项接口
 **/
interface IFacilityListItem {

    val entity: FacilityEntity

    suspend fun getDetail(): commonmodules.biz.network.Result<FacilityDetailEntity>
}
