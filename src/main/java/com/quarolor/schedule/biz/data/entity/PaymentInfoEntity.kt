/*
 * Bundles three strings and a save-for-future-use flag as a Parcelable, written and read back in
 * declaration order.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class PaymentInfoEntity(
    val result:String,
    val sessionId:String,
    val saveForFutureUse:Boolean,
    val fraudCheckSessionId:String
):Parcelable{
    /**
     * Every string is asserted with !!, so a null string in the parcel throws; the read order must
     * match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()!=0,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(result)
        parcel.writeString(sessionId)
        // The boolean is stored as 1 or 0 and restored as true for any nonzero int.
        parcel.writeInt(if (saveForFutureUse) 1 else 0)
        parcel.writeString(fraudCheckSessionId)

    }

    companion object CREATOR : Parcelable.Creator<PaymentInfoEntity> {
        override fun createFromParcel(parcel: Parcel): PaymentInfoEntity {
            return PaymentInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<PaymentInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
