/*
 * Wraps the injected service's facility, equipment-reservation and favorite calls into Result
 * values for callers. Every method follows the same path: call the service, pass the raw response
 * to the shared CommonResultHandler.handler if one is installed, then pass it to handleSuccess. On
 * any Throwable, the method builds the value with handleException and runs checkTokenExpired on
 * it. List methods then unwrap the records field of a successful payload, while the others return
 * the payload or result as produced. The class holds no state besides the service.
 */
package com.quarolor.facility.biz.model

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.facility.biz.data.entity.EquipmentReserveBody
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.data.entity.FacilityRecommendationEntity
import com.quarolor.facility.biz.data.entity.FavorFacilityEntity
import com.quarolor.facility.biz.data.entity.FavorOrderEntity
import com.quarolor.facility.biz.data.network.IFacilityService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

/**
 * Holds only the service; every method is a suspend function and must run inside a coroutine.
 */
class FacilityManager(private val service: IFacilityService) : IFacilityManager {

    override suspend fun getHomeFacilityList(
        centerId: Int,
        date: Long
    ): Result<List<FacilityEntity>> {
        // The when binds the try result once. The Error branch rebuilds Result.Error with the same
        // error because the success type changes from the response entity to its records list.
        return when (
            val result = try {
                // The also block sees the response before handleSuccess does, and the safe call
                // skips it when no global handler is set.
                handleSuccess(
                    service.getHomeFacilityList(
                        centerId,
                        date
                    ).also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                // Throwables from the call or from the handler both land here, so the method
                // returns an error value instead of throwing; checkTokenExpired sees exactly the
                // value that is returned.
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data.records!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Same flow against the facility-tab endpoint. A null records field makes the !! throw
     * NullPointerException outside the try, so it reaches the caller instead of becoming an Error.
     */
    override suspend fun getFacilityTabFacilityList(
        centerId: Int,
        date: Long
    ): Result<List<FacilityEntity>> {
        return when (
            val result = try {
                handleSuccess(
                    service.getFacilityList(
                        centerId,
                        date
                    ).also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data.records!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Same flow, yielding the equipment types found in the records field.
     */
    override suspend fun getFacilityTabEquipmentTypeList(centerId: Int, date: Long): Result<List<EquipmentTypeEntity>> {
        return when (
            val result = try {
                handleSuccess(
                    service.getEquipmentTypeList(
                        centerId,
                        date
                    ).also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data.records!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * The id and both times are forwarded unchanged, so the caller decides the time unit.
     */
    override suspend fun reserveEquipment(
        equipmentId: Int,
        startTime: Long,
        endTime: Long
    ): Result<Boolean> {
        // Unlike the list methods, success unwraps data itself with !!, so a null data value
        // throws after the try.
        return when (
            val result = try {
                handleSuccess(
                    service.reserveEquipment(
                        EquipmentReserveBody(
                          equipmentId,
                            startTime, endTime
                        )
                    ).also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Cancels by equipment id alone; the service response's data is unwrapped the same way as in
     * reserveEquipment.
     */
    override suspend fun cancelEquipment(equipmentId: Int): Result<Boolean> {
        return when (
            val result = try {
                handleSuccess(
                    service.cancelEquipmentReservation(equipmentId)
                        .also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun getFacilityRecommendationList(
        centerId: Long,
        categoryId: Long,
        startTime: Long,
        duration: Int
    ): Result<FacilityRecommendationEntity> {
        // The handleSuccess value is returned directly because its type already matches, so no
        // unwrapping or error rebuild is needed.
        return try {
            handleSuccess(
                service.getFacilityRecommendationList(
                    centerId,
                    categoryId,
                    startTime,
                    duration
                ).also { CommonResultHandler.handler?.handleResult(it) })
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }
    }

    override suspend fun deleteFavorite(favorId: Long): Result<Boolean> {
        return try {
            // The service takes a list of Int ids, so the single Long is narrowed with toInt;
            // values above Int.MAX_VALUE wrap, for example 4294967297L becomes 1.
            val favoriteIds = listOf(favorId.toInt())
            handleSuccess(
                service.deleteFavorites(favoriteIds)
                    .also { CommonResultHandler.handler?.handleResult(it) })
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }
    }

    /**
     * Favorites for one center, unwrapped from records like the other list methods.
     */
    override suspend fun getFavorFacilityList(centerId: Long): Result<List<FavorFacilityEntity>> {
        return when (
            val result = try {
                handleSuccess(
                    service.getFavorFacilityList(centerId)
                        .also { CommonResultHandler.handler?.handleResult(it) })
            } catch (e: Throwable) {
                handleException(e).also { checkTokenExpired(it) }
            }
        ) {
            is Result.Success -> Result.Success(result.data.records!!)
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * Sends the whole ordering list in one request and returns the wrapped result as handleSuccess
     * produced it.
     */
    override suspend fun updateFavorOrder(favorOrders: List<FavorOrderEntity>): Result<Boolean> {
        return try {
            handleSuccess(
                service.updateFavorOrder(favorOrders)
                    .also { CommonResultHandler.handler?.handleResult(it) })
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }
    }

}
