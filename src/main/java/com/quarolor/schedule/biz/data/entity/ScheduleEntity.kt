/*
 * Carries one schedule entry, an id plus optional activity, timing, pricing and reservation
 * fields, across Parcels. writeToParcel and the Parcel constructor form a pair: each field is
 * written and read in the same fixed order, and every nullable non-string field is preceded by a
 * presence flag, so adding or reordering a field means editing both in step.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class ScheduleEntity(
    val id: Int,
    val activityName: String? = null,
    val facilityName: String? = null,
    val startDateTime: Long? = null,
    val endDateTime: Long? = null,
    val availableSpots: Int? = null,
    val reserved: Boolean? = null,
    val waitlisted: Boolean? = null,
    val unqualifiedMessage: String? = null,
    val startingPricePerDay: Float? = null,
    val activityDateId: Int? = null,
    val activityType: Int? = null,
    val available: Boolean? = null,
    val needToPay: Boolean? = null,
    val dropInFeeAmount: Float? = null,
    val canReserveNow: Boolean? = null,
    val cannotReserveReason: String? = null,
    val cornerTagMessage: String? = null
) : Parcelable {
    /**
     * Mirrors writeToParcel field for field; each `if (parcel.readInt() != 0)` consumes the
     * presence flag first and only then reads the value, so a missing flag would shift every later
     * read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Strings go through writeString directly, which handles null itself, so only numeric and
     * Boolean fields need the explicit 1/0 flag written before them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(activityName)
        parcel.writeString(facilityName)
        // Example: startDateTime = 5000L writes int 1 then long 5000; null writes just int 0, and
        // the reader then skips the long.
        if (startDateTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(startDateTime)
        } else {
            parcel.writeInt(0)
        }
        if (endDateTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(endDateTime)
        } else {
            parcel.writeInt(0)
        }
        if (availableSpots != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableSpots)
        } else {
            parcel.writeInt(0)
        }
        // reserved = true writes 1, 1; false writes 1, 0; null writes a single 0, which the
        // constructor turns back into null.
        if (reserved != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (reserved) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (waitlisted != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (waitlisted) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // unqualifiedMessage sits between waitlisted and startingPricePerDay here and in the
        // constructor; both sides must keep that position.
        parcel.writeString(unqualifiedMessage)
        if (startingPricePerDay != null) {
            parcel.writeInt(1)
            parcel.writeFloat(startingPricePerDay)
        } else {
            parcel.writeInt(0)
        }
        if (activityDateId != null) {
            parcel.writeInt(1)
            parcel.writeInt(activityDateId)
        } else {
            parcel.writeInt(0)
        }
        if (activityType != null) {
            parcel.writeInt(1)
            parcel.writeInt(activityType)
        } else {
            parcel.writeInt(0)
        }
        if (available != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (available) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (needToPay != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (needToPay) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (dropInFeeAmount != null) {
            parcel.writeInt(1)
            parcel.writeFloat(dropInFeeAmount)
        } else {
            parcel.writeInt(0)
        }
        if (canReserveNow != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canReserveNow) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(cannotReserveReason)
        parcel.writeString(cornerTagMessage)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework finds this companion through the CREATOR name to rebuild instances
     * from a Parcel and allocate typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<ScheduleEntity> {
        override fun createFromParcel(parcel: Parcel) = ScheduleEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ScheduleEntity>(size)
    }
}
