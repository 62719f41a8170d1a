/*
 * Builds ScheduleInfo values from either an ActivityDetailEntity or a ScheduleEntity plus the
 * chosen SelectFamilyMember, copying id, activity and facility names, and times field for field.
 */
package com.quarolor.schedule.biz.data.entity

import com.quarolor.schedule.ui.SelectFamilyMember

/**
 * Factory class to provide functions that can create ScheduleInfo from different objects
 */
class ScheduleInfoFactory {
    companion object {
        fun fromDetail(
            detail: ActivityDetailEntity,
            customer: SelectFamilyMember
        ): ScheduleInfo {
            // isCancellation stays false and receiptNumber and punchPass stay null, taken from the
            // constructor defaults.
            return ScheduleInfo(
                detail.id,
                detail.activityName,
                detail.facilityName,
                detail.endDateTime,
                detail.startDateTime,
                customer
            )
        }

        fun fromSchedule(
            schedule: ScheduleEntity,
            customer: SelectFamilyMember,
        ): ScheduleInfo {
            // Same mapping as fromDetail, with the end time passed before the start time to match
            // the constructor's parameter order.
            return ScheduleInfo(
                schedule.id,
                schedule.activityName,
                schedule.facilityName,
                schedule.endDateTime,
                schedule.startDateTime,
                customer,
            )
        }
    }
}
