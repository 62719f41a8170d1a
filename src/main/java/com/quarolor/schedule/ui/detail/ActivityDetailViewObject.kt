/*
 * Turns an ActivityDetailEntity into display values, mapping missing text to an empty string and
 * missing flags to false. The time methods build a DateHelper on each call from the zone name
 * passed in.
 */
package com.quarolor.schedule.ui.detail

import android.content.Context
import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity

class ActivityDetailViewObject(private val entity: ActivityDetailEntity): IActivityDetailViewObject{

    override fun name(): String {
        return entity.activityName ?: ""
    }

    override fun description(): String {
        return entity.activityDesc ?: ""
    }

    /**
     * Empty unless both timestamps exist. Otherwise it gives the start's weekday, month and day,
     * then start and end times in 12-hour AM/PM form joined by a dash, with a trailing space.
     */
    override fun openHoursInfo(timeZoneName: String): String {
        val dateHelper = DateHelper(timeZoneName)
        return if (entity.startDateTime != null && entity.endDateTime != null) {
            "${dateHelper.orgDateStringFromTimestamp(entity.startDateTime,"EEE, MMM d")} ${dateHelper.orgDateStringFromTimestamp(entity.startDateTime,"h:mm a")} - ${dateHelper.orgDateStringFromTimestamp(entity.endDateTime,"h:mm a")} "
        } else {
            ""
        }
    }

    /**
     * Returns 0 when either timestamp is missing; otherwise it returns DateHelper.crossDays for
     * the pair.
     */
    override fun crossDays(timeZoneName: String): Long {
        val dateHelper = DateHelper(timeZoneName)
        return if (entity.startDateTime != null && entity.endDateTime != null) {
            dateHelper.crossDays(entity.startDateTime, entity.endDateTime)
        } else {
            0
        }
    }

    override fun centerInfo(): String {
        return entity.centerName ?: ""
    }

    override fun facilityInfo(): FacilityEntity? {
        return if (entity.facilityId != null) {
            // Only id and name are filled in; the other fields are null and the list is empty.
            FacilityEntity(entity.facilityId,entity.facilityName,null,null, null, emptyList())
        } else {
            null
        }
    }

    override fun spotsInfo(
        context: Context,
        unlimited_reservable_spots: String,
        reservable_spot: String,
        reservable_spots: String
    ): List<String> {
        // A count of 1 gives ["1", reservable_spot], while 0 or 5 get the plural label. A null
        // count means no limit and yields only the unlimited label.
        return if (entity.availableSpots != null) {
            listOf(entity.availableSpots.toString(), if (entity.availableSpots == 1) reservable_spot else reservable_spots)
        } else {
            listOf(unlimited_reservable_spots)
        }
    }

    override fun imageUrl(): String {
        return entity.imageUrl ?: ""
    }

    override fun unqualifiedMessage(): String? {
        return entity.unqualifiedMessage
    }

    override fun isReserved(): Boolean {
        return entity.reserved ?: false
    }

    /**
     * True only when the entity carries no unqualified message.
     */
    override fun showActionView(): Boolean {
        return unqualifiedMessage() == null
    }

    override fun requirements(): List<String> {
        return entity.eligibleMessages ?: emptyList()
    }
}
