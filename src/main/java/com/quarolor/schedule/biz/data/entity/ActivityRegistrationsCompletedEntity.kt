/*
 * Packs a completed activity registration into an Android Parcel and rebuilds it, so it can pass
 * between components. writeToParcel and Creator.createFromParcel must write and read the fields in
 * the same order and with the same types. A change to one needs the matching change in the other,
 * or later fields shift and read as wrong values.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class ActivityRegistrationsCompletedEntity(
    val id: Int,
    val activityId: Int,
    val startTime: Long,
    val endTime: Long,
    val activityName: String,
    val facilityName: String?,
    val customerId: Int?,
    val customerName: String?
) : Parcelable {
    /**
     * The field order here is the parcel layout; facilityName and customerName may be null when
     * written with writeString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(activityId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(activityName)
        parcel.writeString(facilityName)
        // A presence marker precedes the optional customer id
        if (customerId != null) {
            parcel.writeInt(1)
            parcel.writeInt(customerId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(customerName)
    }

    /**
     * Returning 0 reports no special objects, such as file descriptors, in the parcel contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityRegistrationsCompletedEntity> = Creator()
    }

    class Creator : Parcelable.Creator<ActivityRegistrationsCompletedEntity> {
        /**
         * Arguments are read in write order, and activityName is asserted non-null, so a null
         * there throws. The flag int decides whether a customer id follows: 0 yields null without
         * reading another int.
         */
        override fun createFromParcel(parcel: Parcel): ActivityRegistrationsCompletedEntity {
            return ActivityRegistrationsCompletedEntity(
                parcel.readInt(), parcel.readInt(), parcel.readLong(),
                parcel.readLong(), parcel.readString()!!, parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString(),
            )
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ActivityRegistrationsCompletedEntity?> {
            return arrayOfNulls(size)
        }
    }
}
