/*
 * Describes a named charge with an optional amount, an optional percentage, optional activation
 * and expiration times, a prefill condition and a discountable flag, all parcelled as a
 * Parcelable. Each nullable numeric field is written as an int flag followed by its value only
 * when present. The Parcel constructor reads the same flags in the same positional order.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class Fee(
    val chargeName: String,
    val amount: Float?,
    val percentage: Float?,
    val activationDate: Long?,
    val expirationDate: Long?,
    val prefillCondition: String?,
    val discountable: Boolean
) : Parcelable {
    /**
     * Arguments are positional and follow the write order exactly; chargeName is asserted with !!,
     * so a null first string throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readFloat() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chargeName)
        // For amount 2.5 this writes int 1 then float 2.5; for null it writes only int 0, and the
        // constructor then skips the float read.
        if (amount != null) {
            parcel.writeInt(1)
            parcel.writeFloat(amount)
        } else {
            parcel.writeInt(0)
        }
        if (percentage != null) {
            parcel.writeInt(1)
            parcel.writeFloat(percentage)
        } else {
            parcel.writeInt(0)
        }
        if (activationDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(activationDate)
        } else {
            parcel.writeInt(0)
        }
        if (expirationDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(expirationDate)
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null, so this nullable string needs no separate presence
        // flag.
        parcel.writeString(prefillCondition)
        parcel.writeInt(if (discountable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Fee> {
        override fun createFromParcel(parcel: Parcel): Fee {
            return Fee(parcel)
        }

        override fun newArray(size: Int): Array<Fee?> {
            return arrayOfNulls(size)
        }
    }
}
