/*
 * Contract for the activity detail display values, implemented by ActivityDetailViewObject. Time
 * methods take a zone name that is handed to DateHelper, and spotsInfo takes the label strings it
 * chooses between.
 */
package com.quarolor.schedule.ui.detail

import android.content.Context
import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity

interface IActivityDetailViewObject {
    fun name(): String
    fun description(): String
    fun openHoursInfo(timeZoneName: String): String
    fun crossDays(timeZoneName: String): Long
    fun centerInfo(): String
    fun facilityInfo(): FacilityEntity?
    fun spotsInfo(context: Context,  unlimited_reservable_spots: String, reservable_spot: String, reservable_spots: String): List<String>
    fun imageUrl(): String
    fun unqualifiedMessage(): String?
    fun isReserved(): Boolean
    fun showActionView(): Boolean
    fun requirements(): List<String>

}
