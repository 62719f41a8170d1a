/*
 * Adapts an equipment summary entity to the reservation display interface, formatting its start
 * and end timestamps with a DateHelper created for the given time zone.
 */
package com.quarolor.facility.biz.ui

import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.quarolor.facility.biz.data.entity.EquipmentSummaryEntity

class IEquipmentReserveDoneViewObjectImpl(private val entity: EquipmentSummaryEntity) : IEquipmentReserveDoneViewObject {

    override fun id(): Int {
        return entity.id
    }

    override fun name() = entity.name

    /**
     * Only the start timestamp determines the shown date.
     */
    override fun date(timeZone: String) = DateHelper(timeZone).orgDateStringFromTimestamp(entity.start, "EEE, MMM d, yyyy")

    override fun time(timeZone: String): String {
        val dateHelper = DateHelper(timeZone)
        val start = dateHelper.orgDateStringFromTimestamp(entity.start, "h:mm a")
        val end = dateHelper.orgDateStringFromTimestamp(entity.end, "h:mm a")

        // Both ends share one helper and pattern, so a range renders as, for example, "9:00 AM -
        // 10:30 AM".
        return "$start - $end"
    }

    override fun crossDays(timeZone: String): Long {
        return DateHelper(timeZone).crossDays(entity.start, entity.end)
    }

    override fun centerName() = entity.centerName

}
