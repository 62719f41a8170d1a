/*
 * Result of an activity reservation or cancellation: status is always FINISHED, and attached
 * schedule information is ignored.
 */
package com.quarolor.schedule.biz.model.reserve

import com.quarolor.schedule.biz.data.entity.ScheduleInfo

/**
 * 活动约课结果实现
 *
 */
class ReserveResultImplActivity(

) : ReserveResult {

    override fun status(): ReserveResultStatus {
        return ReserveResultStatus.FINISHED
    }

    override fun attachScheduleInfo(schedule: ScheduleInfo) {
        //do nothing
    }
}
