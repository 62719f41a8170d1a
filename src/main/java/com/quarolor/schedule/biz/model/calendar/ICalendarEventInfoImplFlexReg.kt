/*
 * Adapts a ScheduleInfo to ICalendarEventInfo by passing through its start, end and activity name
 * along with the given timezone name. Missing fields fall back to 0 or an empty string, and the
 * description is always empty.
 */
package com.quarolor.schedule.biz.model.calendar

import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.quarolor.schedule.biz.model.ICalendarEventInfo

class ICalendarEventInfoImplFlexReg(
    val scheduleInfo: ScheduleInfo,
    private val timezoneName: String
) : ICalendarEventInfo {

    override fun start(): Long {
        return scheduleInfo.startDateTime ?: 0
    }

    override fun end(): Long {
        return scheduleInfo.endDateTime ?: 0
    }

    override fun name(): String {
        return scheduleInfo.activityName ?: ""
    }

    override fun desc(): String {
        return ""
    }

    override fun timezoneName(): String {
        return timezoneName
    }
}
