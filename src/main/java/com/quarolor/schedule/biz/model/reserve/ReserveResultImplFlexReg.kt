/*
 * Result of a flex registration, backed by the returned entity. The status comes from its receipt
 * number and packages.
 */
package com.quarolor.schedule.biz.model.reserve

import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity

/**
 * 灵活约课结果实现
 *
 */
class ReserveResultImplFlexReg(
    val data: FlexRegReserveResultEntity
) : ReserveResult {

    override fun status(): ReserveResultStatus {
        // A receipt number gives CONFIRM. Without one, missing or empty packages give PAY, and any
        // packages give CHOOSE_OPTIONS.
        return if (data.receiptNumber.isNullOrEmpty()) {
            if (data.packages.isNullOrEmpty()) {
                ReserveResultStatus.PAY
            } else {
                ReserveResultStatus.CHOOSE_OPTIONS
            }
        } else {
            ReserveResultStatus.CONFIRM
        }
    }

    override fun attachScheduleInfo(schedule: ScheduleInfo) {
        // Copies the receipt number onto the schedule, then stores that schedule on the entity.
        schedule.receiptNumber = this.data.receiptNumber
        this.data.scheduleInfo = schedule
    }
}
