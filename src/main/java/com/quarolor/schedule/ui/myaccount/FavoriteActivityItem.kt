/*
 * Wraps a schedule entity for the favorites list with a selection flag and a reference time. That
 * time decides whether the item counts as past. The time methods build a DateHelper for the given
 * timezone on each call. toActivityDetailEntity copies the fields needed to open the activity's
 * detail view.
 */
package com.quarolor.schedule.ui.myaccount

import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.quarolor.schedule.biz.data.entity.ScheduleEntity

class FavoriteActivityItem(val entity: ScheduleEntity, var selected:Boolean = false, private val now: Long) {
    /**
     * A missing start time counts as 0, so the item is past for any positive now.
     */
    fun isPast() = (entity.startDateTime ?: 0) < now

    fun timeRange(timezone: String) : String {
        val start = entity.startDateTime
        val end = entity.endDateTime

        // If either timestamp is missing, the result is an empty string rather than a partial
        // range. Otherwise it shows the weekday, month, day and year, then the start and end clock
        // times separated by a dash.
        return if (start!=null && end!=null) {
            val helper = DateHelper(timezone)
            helper.orgDateStringFromTimestamp(start, "EEE, MMM d, yyyy") + " " +
                    helper.orgDateStringFromTimestamp(start, "h:mm a") + " - " +
                    helper.orgDateStringFromTimestamp(end, "h:mm a")
        } else {
            ""
        }
    }

    fun crossDays(timezone: String) : Long {
        val helper = DateHelper(timezone)
        // A missing start or end becomes 0 before the days are counted, so one null field can give
        // a large span.
        return helper.crossDays(entity.startDateTime?:0, entity.endDateTime?:0)
    }

    fun isAvailable()
        = entity.available == true

    fun toActivityDetailEntity(): ScheduleEntity{
        return with(entity){
            // activityDateId defaults to 0 when null, and id is filled from activityDateId
            // too.
            ScheduleEntity(
                    activityDateId = activityDateId ?: 0,
                    activityName = activityName,
                    facilityName = facilityName,
                    startDateTime = startDateTime,
                    endDateTime = endDateTime,
                    availableSpots = availableSpots,
                    reserved = reserved,
                    waitlisted = waitlisted,
                    unqualifiedMessage = unqualifiedMessage,
                    startingPricePerDay = startingPricePerDay,
                    id = activityDateId ?: 0,
                    activityType = activityType,
                    available = available,
                    needToPay = needToPay,
                    dropInFeeAmount = dropInFeeAmount,
                    canReserveNow = canReserveNow,
                    cannotReserveReason = cannotReserveReason,
                    cornerTagMessage = cornerTagMessage
            )
        }
    }
}
