/*
 * Booking restriction for a schedule list entry. There is no tip or countdown, so both always
 * return null; a missing canReserveNow means false, and the reason is passed through unchanged.
 */
package com.quarolor.schedule.ui.detail

import com.quarolor.schedule.biz.data.entity.ScheduleEntity

class IRestrictBookingInfoImplList(
    private val entity: ScheduleEntity
) : IRestrictBookingInfo {

    override fun tipsAboveActionButton(): String? {
        return null
    }

    override fun canReserveNow(): Boolean {
        return entity.canReserveNow ?: false
    }

    override fun countDownTimestamp(): Long? {
        return null
    }

    override fun canNotReserveReason(): String? {
        return entity.cannotReserveReason
    }
}
