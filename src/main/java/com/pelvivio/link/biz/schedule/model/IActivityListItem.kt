/*
 * Declares a schedule item that holds a ScheduleEntity and loads its activity detail as a Result,
 * with or without a customer id.
 */
package com.pelvivio.link.biz.schedule.model

import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import commonmodules.biz.network.Result

interface IActivityListItem {
    suspend fun getDetail(customerId: Int? = null): Result<ActivityDetailEntity>
    suspend fun getDetailByCustomer(customerId : Int): Result<ActivityDetailEntity>

    val entity: ScheduleEntity
}
