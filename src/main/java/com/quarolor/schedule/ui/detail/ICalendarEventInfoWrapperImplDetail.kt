/*
 * Presents an ActivityDetailEntity as ICalendarEventInfo, turning a missing start or end time into
 * 0 and a missing name into an empty string. The time zone name is returned unchanged.
 */
package com.quarolor.schedule.ui.detail

import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.model.ICalendarEventInfo

class ICalendarEventInfoWrapperImplDetail(
    private val entity: ActivityDetailEntity,
    private val timezoneName: String
) : ICalendarEventInfo {

    override fun start(): Long {
        return entity.startDateTime ?: 0L
    }

    override fun end(): Long {
        return entity.endDateTime ?: 0L
    }

    override fun name(): String {
        return entity.activityName ?: ""
    }

    /**
     * Uses the facility name as the event description.
     */
    override fun desc(): String {
        return entity.facilityName ?: ""
    }

    override fun timezoneName(): String {
        return timezoneName
    }
}
