/*
 * Lets a reservation record travel between Android components inside a Parcel. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. The CREATOR companion hands incoming parcels to that constructor. Any field that is
 * added, removed or reordered must change in both places at the same position, or every later read
 * is misaligned.
 */
package com.pelvivio.link.biz.reservation.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * All eighteen properties are nullable, so each one needs an encoding in the parcel that can carry
 * null.
 */
data class ReservationEntity(
    val id: Int?,
    val customerId: Int?,
    val startTime: Long?,
    val endTime: Long?,
    val itemType: Int?,
    val activityDateId: Int?,
    val activityId: Int?,
    val facilityId: Int?,
    val activityName: String?,
    val facilityName: String?,
    val canceled: Boolean?,
    val centerId: Int?,
    val equipmentId: Int?,
    val customerName: String?,
    val equipmentName: String?,
    val activityType: Int?,
    val qrCode: String?,
    val centerName: String?
) : Parcelable {
    /**
     * Each numeric or boolean slot first reads its presence flag: takeIf turns a flag of 0 into
     * null and skips the value read, otherwise the following int or long is read. For example, the
     * ints 1, 42 give 42, while a lone 0 gives null and the next field starts right after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { (parcel.readInt() != 0) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString()
    )

    // Nullable numbers and booleans are written as a presence flag (1 or 0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        if (customerId != null) {
            parcel.writeInt(1)
            parcel.writeInt(customerId)
        } else {
            parcel.writeInt(0)
        }
        // startTime and endTime are the only longs, so the constructor must use readLong at
        // exactly these two positions.
        if (startTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(startTime)
        } else {
            parcel.writeInt(0)
        }
        if (endTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(endTime)
        } else {
            parcel.writeInt(0)
        }
        if (itemType != null) {
            parcel.writeInt(1)
            parcel.writeInt(itemType)
        } else {
            parcel.writeInt(0)
        }
        if (activityDateId != null) {
            parcel.writeInt(1)
            parcel.writeInt(activityDateId)
        } else {
            parcel.writeInt(0)
        }
        if (activityId != null) {
            parcel.writeInt(1)
            parcel.writeInt(activityId)
        } else {
            parcel.writeInt(0)
        }
        if (facilityId != null) {
            parcel.writeInt(1)
            parcel.writeInt(facilityId)
        } else {
            parcel.writeInt(0)
        }
        // Strings get no presence flag because writeString records null itself and readString
        // returns it.
        parcel.writeString(activityName)
        parcel.writeString(facilityName)
        // The value after the flag is 1 or 0, and the reader maps any nonzero int to true.
        if (canceled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canceled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (centerId != null) {
            parcel.writeInt(1)
            parcel.writeInt(centerId)
        } else {
            parcel.writeInt(0)
        }
        if (equipmentId != null) {
            parcel.writeInt(1)
            parcel.writeInt(equipmentId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(customerName)
        parcel.writeString(equipmentName)
        if (activityType != null) {
            parcel.writeInt(1)
            parcel.writeInt(activityType)
        } else {
            parcel.writeInt(0)
        }
        // These two string writes are the last entries in the parcel and must stay last in the
        // constructor too.
        parcel.writeString(qrCode)
        parcel.writeString(centerName)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<ReservationEntity> {
        override fun createFromParcel(parcel: Parcel): ReservationEntity {
            return ReservationEntity(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<ReservationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
