/*
 * Carries one opening-hours record (optional facility and center ids plus day, date range and time
 * strings) and lets Android pass it between components as a Parcel.
 */
package com.pelvivio.commonmodules.biz.setting.data.entity

import android.os.Parcel
import android.os.Parcelable

data class OpeningHoursEntity(
    val id: Int,
    val facilityId: Int?,
    val centerId: Int?,
    val dayOfWeek: String?,
    val dateRange: String?,
    val openTimes: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // Nullable ints are written as a presence flag followed by the value
        facilityId?.run {
            parcel.writeInt(1)
            parcel.writeInt(this)
        } ?: parcel.writeInt(0)
        centerId?.run {
            parcel.writeInt(1)
            parcel.writeInt(this)
        } ?: parcel.writeInt(0)
        parcel.writeString(dayOfWeek)
        parcel.writeString(dateRange)
        parcel.writeString(openTimes)
    }

    override fun describeContents(): Int {
        // Returns 0 because no field is a file descriptor.
        return 0
    }

    /**
     * Rebuilds entities by reading fields in exactly the order writeToParcel writes them; changing
     * either side alone shifts every later read.
     */
    companion object CREATOR : Parcelable.Creator<OpeningHoursEntity> {
        override fun createFromParcel(parcel: Parcel): OpeningHoursEntity {
            return OpeningHoursEntity(
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OpeningHoursEntity?> {
            return arrayOfNulls(size)
        }
    }
}
