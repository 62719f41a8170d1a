/*
 * Calls the schedule service and turns each response into a Result. The common handler sees each
 * response and handleSuccess wraps it. A thrown error goes through handleException and a
 * token-expiry check and comes back as Result.Error. The list calls unwrap the records field, and
 * the schedule list can also drop entries the user is not qualified for.
 */
package com.quarolor.schedule.biz.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

/**
 * 课程约课相关接口 的实现
 */
class ScheduleManager(
    private val service: IScheduleService,
) : IScheduleManager {
    override suspend fun getScheduleList(
        centerId: Int,
        customerId: Int?,
        categoryId: Int?,
        isOnlyEligible: Boolean,
        date: Long
    ): Result<List<ScheduleEntity>> {
        val result = try {
            // isOnlyEligible is never sent to the service; it is applied locally once the response
            // arrives.
            val entity = service.getScheduleList(centerId, customerId, categoryId, date)
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            val error = handleException(e)
            checkTokenExpired(error)
            error
        }
        return when (result) {
            is Result.Success -> {
                // A success without records throws here, outside the try, so the exception reaches
                // the caller instead of becoming Result.Error.
                var data = result.data.records ?: throw NullPointerException()
                if (isOnlyEligible) {
                    // An entry counts as eligible only when it has no unqualifiedMessage, so three
                    // records with one message leave two.
                    data = data.filter { it.unqualifiedMessage == null }
                }
                Result.Success(data)
            }

            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun getFavoriteActivityList(): Result<List<ScheduleEntity>> {
        val result = try {
            val entity = service.getFavoriteActivities()
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            val error = handleException(e)
            checkTokenExpired(error)
            error
        }
        return when (result) {
            is Result.Success -> {
                val data = result.data.records ?: throw NullPointerException()
                Result.Success(data)
            }

            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun deleteFavoriteActivityList(list: List<Int>): Result<Boolean> {
        val result = try {
            val entity = service.deleteFavorites(list)
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            val error = handleException(e)
            checkTokenExpired(error)
            error
        }
        return when (result) {
            is Result.Success -> Result.Success(result.data)
            is Result.Error -> Result.Error(result.error)
        }
    }
}
