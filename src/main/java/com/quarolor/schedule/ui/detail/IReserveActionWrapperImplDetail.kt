/*
 * Answers reservation questions for one ActivityDetailEntity from the selected family member's
 * side. Per-member flags come from the eligibleMembers entry whose id matches that member, and
 * they default to false when the list is null or has no match. Activity-wide values such as price,
 * type and spots come from the entity itself. The calendar, conflict and schedule helpers are
 * built fresh on each call, with the member's id used as the customer id.
 */
package com.quarolor.schedule.ui.detail

import com.pelvivio.commonmodules.biz.utils.ICheckConflictsInfo
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.data.entity.ScheduleInfoFactory
import com.quarolor.schedule.biz.model.ICalendarEventInfo
import com.quarolor.schedule.ui.SelectFamilyMember

class IReserveActionWrapperImplDetail(
    private val entity: ActivityDetailEntity,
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
        return entity.eligibleMembers?.find {
            it.id == selectedFamilyMember.id
        }?.reserved ?: false
    }

    /**
     * Full means no spots remain and this member holds no reservation. With availableSpots at 0, a
     * reserved member gets false, and a null availableSpots never counts as full.
     */
    override fun isFull(): Boolean {
        return !isReserved() && entity.availableSpots == 0
    }

    override fun isWaited(): Boolean {
        return entity.eligibleMembers?.find {
            it.id == selectedFamilyMember.id
        }?.waitlisted ?: false
    }

    override fun needToPay(): Boolean {
        return entity.eligibleMembers?.find {
            it.id == selectedFamilyMember.id
        }?.needToPay ?: false
    }

    /**
     * A missing activityType is passed to ActivityType.from as 0.
     */
    override fun activityType(): ActivityType {
        return ActivityType.from(
            entity.activityType ?: 0
        )
    }

    override fun restrictBookingInfo(): IRestrictBookingInfo {
        // Fall back to the activity-level booking restriction when the selected member is not listed
        val familyMemberEntity = entity.eligibleMembers?.find {
            it.id == selectedFamilyMember.id
        } ?: FamilyMemberEntity(
            0,
            null,
            canReserveNow = entity.canReserveNow,
            cannotReserveReason = entity.cannotReserveReason
        )
        return IRestrictBookingInfoImplDetail(familyMemberEntity)
    }

    override fun calendarInfo(): ICalendarEventInfo {
        return ICalendarEventInfoWrapperImplDetail(
            entity = entity,
            timezoneName = timezoneName
        )
    }

    override fun checkConflictsInfo(): ICheckConflictsInfo {
        return ICheckConflictsInfoWrapperImplDetail(
            entity = entity,
            customerId = selectedFamilyMember.id
        )
    }

    override fun scheduleInfo(): ScheduleInfo {
        return ScheduleInfoFactory.fromDetail(entity, selectedFamilyMember)
    }
}
