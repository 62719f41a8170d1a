/*
 * Holds one open-hours entry and serializes it inside FacilityEntity's parcel. Every field but the
 * last is written as an int presence flag followed by its value, with booleans stored as 1 or 0
 * ints, and the parcel constructor reads them back in the same order.
 */
package com.pelvivio.commonmodules.biz.mutualModule.data.entity

import android.os.Parcel
import android.os.Parcelable

data class FacilityOpenHoursEntity(
    val closed: Boolean?,
    val start: Long?,
    val end: Long?,
    val openAllDay: Boolean?,
    val openTimes: String?
) : Parcelable {

    /**
     * A flag of 0 yields null, so null survives a round trip; closed=false is stored as 1 then 0
     * and reads back as false.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // apply returns its non-null receiver, so the run branch after the elvis only executes
        // when the field is null.
        closed?.apply {
            parcel.writeInt(1)
            parcel.writeInt(if (this) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }

        start?.apply {
            parcel.writeInt(1)
            parcel.writeLong(this)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }

        end?.apply {
            parcel.writeInt(1)
            parcel.writeLong(this)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }

        openAllDay?.apply {
            parcel.writeInt(1)
            parcel.writeInt(if (this) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }

        // Written without a flag, matching the bare readString at the end of the constructor.
        parcel.writeString(openTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacilityOpenHoursEntity> {
        override fun createFromParcel(parcel: Parcel): FacilityOpenHoursEntity {
            return FacilityOpenHoursEntity(parcel)
        }

        override fun newArray(size: Int): Array<FacilityOpenHoursEntity?> {
            return arrayOfNulls(size)
        }
    }
}
