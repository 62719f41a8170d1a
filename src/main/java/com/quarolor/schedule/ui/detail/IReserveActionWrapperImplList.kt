/*
 * Gives the same reservation answers as the detail wrapper, but for a ScheduleEntity from a list.
 * Reserved, waitlisted and needToPay are read straight from the entry, not per family member. The
 * selected member only supplies the customer id for conflict checks and the input to
 * ScheduleInfoFactory.fromSchedule. Missing flags become false, and a missing activityType becomes
 * 0.
 */
package com.quarolor.schedule.ui.detail

import com.pelvivio.commonmodules.biz.utils.ICheckConflictsInfo
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.entity.ScheduleInfoFactory
import com.quarolor.schedule.biz.model.ICalendarEventInfo
import com.quarolor.schedule.ui.SelectFamilyMember

class IReserveActionWrapperImplList(
    private val entity: ScheduleEntity,
    private val timezoneName: String,
    private val selectedFamilyMember: SelectFamilyMember
) : IReserveActionWrapper {

    override fun id(): Int {
        return entity.id
    }

    override fun dropInAmount(): Float {
        return entity.dropInFeeAmount ?: 0f
    }

    override fun isReserved(): Boolean {
        return entity.reserved ?: false
    }

    override fun isFull(): Boolean {
        // Counts as full only when availableSpots is exactly 0 and the entry is not reserved; a
        // null availableSpots is never full.
        return !isReserved() && entity.availableSpots == 0
    }

    override fun isWaited(): Boolean {
        return entity.waitlisted ?: false
    }

    override fun needToPay(): Boolean {
        return entity.needToPay ?: false
    }

    override fun activityType(): ActivityType {
        return ActivityType.from(
            entity.activityType ?: 0
        )
    }

    /**
     * The booking restriction comes from the schedule entry itself, with no per-member lookup.
     */
    override fun restrictBookingInfo(): IRestrictBookingInfo {
        return IRestrictBookingInfoImplList(entity)
    }

    override fun calendarInfo(): ICalendarEventInfo {
        return ICalendarEventInfoWrapperImplList(
            entity = entity,
            timezoneName = timezoneName
        )
    }

    override fun checkConflictsInfo(): ICheckConflictsInfo {
        return ICheckConflictsInfoWrapperImplList(
            entity = entity,
            customerId = selectedFamilyMember.id
        )
    }

    override fun scheduleInfo(): ScheduleInfo {
        return ScheduleInfoFactory.fromSchedule(entity, selectedFamilyMember)
    }
}
