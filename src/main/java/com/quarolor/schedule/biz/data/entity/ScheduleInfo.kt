package com.quarolor.schedule.biz.data.entity

import android.os.Parcelable
import com.quarolor.schedule.ui.SelectFamilyMember
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable entity for schedule details
 */
@Parcelize
data class ScheduleInfo(
    val id: Int,
    val activityName: String?,
    val facilityName: String?,
    val endDateTime: Long?,
    val startDateTime: Long?,
    val customer: SelectFamilyMember,
    var isCancellation: Boolean = false, // to check if the current selection is a cancellation or not
    var receiptNumber: String? = null, // to hold receipt data for cancel order
    var punchPass: String? = null, // to hold punch pass data for cancel order

): Parcelable {

    //customize the string to returned in case facility name is empty
    fun facilityAndParticipant(): String {
        // Null and empty facility names both drop the facility line, leaving only "Participant:
        // <firstName>"; a whitespace-only name is not empty and still gets its own line.
        return if(facilityName.isNullOrEmpty()) {
            "Participant: ${customer.firstName}"
        } else {
            "$facilityName\nParticipant: ${customer.firstName}"
        }
    }

}
