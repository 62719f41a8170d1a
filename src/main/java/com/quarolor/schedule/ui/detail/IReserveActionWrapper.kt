/*
 * Common view of a reservable activity, whether it comes from a detail entity or a schedule list
 * entry. It gives state flags, price and type, plus helpers for booking restriction, calendar,
 * conflict checks and schedule info.
 */
package com.quarolor.schedule.ui.detail

import com.pelvivio.commonmodules.biz.utils.ICheckConflictsInfo
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.model.ICalendarEventInfo

interface IReserveActionWrapper {
    fun id(): Int
    fun dropInAmount(): Float
    fun isReserved(): Boolean
    fun isFull(): Boolean
    fun isWaited(): Boolean
    fun needToPay(): Boolean
    fun activityType(): ActivityType
    fun restrictBookingInfo(): IRestrictBookingInfo
    fun calendarInfo(): ICalendarEventInfo
    fun checkConflictsInfo(): ICheckConflictsInfo
    fun scheduleInfo(): ScheduleInfo
}
