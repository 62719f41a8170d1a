/*
 * Adapts a completed-registration entity for display, formatting its start and end timestamps in
 * the time zone the caller passes. A new DateHelper is built on every call, so the same object can
 * be shown in different zones.
 */
package com.quarolor.schedule.biz.model

import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.quarolor.schedule.biz.data.entity.ActivityRegistrationsCompletedEntity

class CompletedClassesViewObject(
        private val entity: ActivityRegistrationsCompletedEntity
) : ICompletedClassesViewObject {

    override fun name(): String {
        return entity.activityName
    }

    override fun date(timezone: String): String {
        val dateHelper = DateHelper(timezone)
        return dateHelper.orgDateStringFromTimestamp(entity.startTime, "EEE, MMM d, yyyy")
    }

    override fun time(timezone: String): String {
        val dateHelper = DateHelper(timezone)
        // Joins two clock times into a range, for example "9:00 AM - 10:30 AM".
        return "${dateHelper.orgDateStringFromTimestamp(entity.startTime, "h:mm a")} - ${dateHelper.orgDateStringFromTimestamp(entity.endTime, "h:mm a")}"
    }

    override fun crossDays(timezone: String): Long {
        val dateHelper = DateHelper(timezone)
        return dateHelper.crossDays(entity.startTime, entity.endTime)
    }

    override fun facility(): String? {
        return entity.facilityName
    }

    override fun customerName(loginUserId: Int): String? {
        // The registration's own customer name is hidden, so this gives null when it belongs to
        // the logged-in user.
        return if (entity.customerId != loginUserId) {
            entity.customerName
        } else null
    }

}
