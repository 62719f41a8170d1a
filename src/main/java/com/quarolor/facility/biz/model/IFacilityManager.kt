/*
 * Defines the facility operations offered above the network layer, each a suspend call returning a
 * commonmodules Result instead of the raw ResultEntity. The list methods return plain lists, while
 * IFacilityService wraps its lists in RecordsEntity.
 */
package com.quarolor.facility.biz.model

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.data.entity.FacilityRecommendationEntity
import com.quarolor.facility.biz.data.entity.FavorFacilityEntity
import com.quarolor.facility.biz.data.entity.FavorOrderEntity

interface IFacilityManager {

    /**
     * Equipment types for a center on the given date; the service has the matching
     * getEquipmentTypeList.
     */
    suspend fun getFacilityTabEquipmentTypeList(
        centerId: Int,
        date: Long
    ): commonmodules.biz.network.Result<List<EquipmentTypeEntity>>


    suspend fun getFacilityTabFacilityList(
        centerId: Int,
        date: Long
    ): commonmodules.biz.network.Result<List<FacilityEntity>>

    /**
     * Kept separate from getFacilityTabFacilityList because the service has a distinct favorites
     * endpoint for the same arguments.
     */
    suspend fun getHomeFacilityList(
        centerId: Int,
        date: Long
    ): commonmodules.biz.network.Result<List<FacilityEntity>>


    /**
     * Takes a start and an end time, while the service sends a single EquipmentReserveBody.
     */
    suspend fun reserveEquipment(
        equipmentId: Int,
        startTime: Long,
        endTime: Long
    ): commonmodules.biz.network.Result<Boolean>

    suspend fun cancelEquipment(equipmentId: Int): commonmodules.biz.network.Result<Boolean>

    /**
     * The service takes a start time plus a duration, not an end time.
     */
    suspend fun getFacilityRecommendationList(
        centerId: Long,
        categoryId: Long,
        startTime: Long,
        duration: Int
    ): commonmodules.biz.network.Result<FacilityRecommendationEntity>

    suspend fun getFavorFacilityList(centerId: Long):
            commonmodules.biz.network.Result<List<FavorFacilityEntity>>

    /**
     * Takes a single id, while the service's deleteFavorites accepts a list of ids.
     */
    suspend fun deleteFavorite(favorId: Long):
            commonmodules.biz.network.Result<Boolean>

    suspend fun updateFavorOrder(favorOrders: List<FavorOrderEntity>):
            commonmodules.biz.network.Result<Boolean>
}
