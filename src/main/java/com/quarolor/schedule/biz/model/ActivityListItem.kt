/*
 * Wraps one schedule entry and fetches its activity detail from the schedule service as a Result.
 * Both methods send the entry's id and the customer id to the service. They pass the raw response
 * to the shared result handler when one is registered, then convert it with handleSuccess. Any
 * thrown error is mapped by handleException and then run through checkTokenExpired, so callers get
 * an error Result instead of an exception.
 */
package com.quarolor.schedule.biz.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.link.biz.schedule.model.IActivityListItem
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class ActivityListItem(
        override val entity: ScheduleEntity,
        private val service: IScheduleService
) : IActivityListItem {

    override suspend fun getDetail(customerId: Int?): Result<ActivityDetailEntity> {
        return try {
            val result = service.getActivityDetail(entity.id, customerId)
            CommonResultHandler.handler?.handleResult(result)
            result.handleSuccess()
        } catch (throwable: Throwable) {
            throwable.handleException().apply { checkTokenExpired() }
        }
    }

    /**
     * Same pipeline as getDetail; the only difference is that the customer id here cannot be null.
     */
    override suspend fun getDetailByCustomer(customerId: Int): Result<ActivityDetailEntity> {
        return try {
            val result = service.getActivityDetail(entity.id, customerId)
            CommonResultHandler.handler?.handleResult(result)
            result.handleSuccess()
        } catch (throwable: Throwable) {
            throwable.handleException().apply { checkTokenExpired() }
        }
    }
}
