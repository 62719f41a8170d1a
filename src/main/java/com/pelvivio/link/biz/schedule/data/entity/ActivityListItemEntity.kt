/*
 * Wraps an activity id so Android components can pass it as a Parcelable.
 */
package com.pelvivio.link.biz.schedule.data.entity

import android.os.Parcel
import android.os.Parcelable

class ActivityListItemEntity(
    val id: Int
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<ActivityListItemEntity> {
        override fun createFromParcel(parcel: Parcel): ActivityListItemEntity {
            // Reads the one int in the order writeToParcel writes it, so a new field must be added
            // to both methods.
            return ActivityListItemEntity(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ActivityListItemEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
    }
}
