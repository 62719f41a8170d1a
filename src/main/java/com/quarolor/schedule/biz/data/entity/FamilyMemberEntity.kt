/*
 * Holds one family member's reservation state as a Parcelable so it can travel between Android
 * components. The Parcel constructor and writeToParcel form a matched pair: the constructor reads
 * fields in exactly the order they are written, and CREATOR gives that constructor to the
 * framework. Booleans travel as ints, 1 or 0, and the nullable countDownDateTime is preceded by a
 * presence flag so that null survives the round trip.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class FamilyMemberEntity(
    val id: Int,
    val firstName: String?,
    val lastName: String? = null,
    val reserved: Boolean = false,
    val waitlisted: Boolean = false,
    val needToPay: Boolean = false,
    val canReserveNow: Boolean = false,
    val cannotReserveReason: String? = null,
    val tipMessage: String? = null,
    val countDownDateTime: Long? = null
) : Parcelable {
    /**
     * Each read here must mirror writeToParcel field for field; adding or reordering a field on
     * only one side shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        firstName = parcel.readString(),
        lastName = parcel.readString(),
        reserved = parcel.readInt() != 0,
        waitlisted = parcel.readInt() != 0,
        needToPay = parcel.readInt() != 0,
        canReserveNow = parcel.readInt() != 0,
        cannotReserveReason = parcel.readString(),
        tipMessage = parcel.readString(),
        countDownDateTime = if (parcel.readInt() != 0) parcel.readLong() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeInt(if (reserved) 1 else 0)
        parcel.writeInt(if (waitlisted) 1 else 0)
        parcel.writeInt(if (needToPay) 1 else 0)
        parcel.writeInt(if (canReserveNow) 1 else 0)
        parcel.writeString(cannotReserveReason)
        parcel.writeString(tipMessage)
        // A value of 5000 writes int 1 then long 5000; null writes only int 0, which matches the
        // conditional read in the constructor.
        if (countDownDateTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(countDownDateTime)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyMemberEntity> {
        override fun createFromParcel(parcel: Parcel): FamilyMemberEntity {
            return FamilyMemberEntity(parcel)
        }

        override fun newArray(size: Int): Array<FamilyMemberEntity?> {
            return arrayOfNulls(size)
        }
    }

}
