/*
 * Membership record (id, name, pass number) made Parcelable by hand so it can be passed between
 * Android components.
 */
package com.pelvivio.link.biz.user.data.entity

import android.os.Parcel
import android.os.Parcelable

data class MembershipEntity(
    val id: Int,
    val name: String,
    val passNo: String
) : Parcelable {

    /**
     * Fields are written in the order id, name, passNo, and createFromParcel reads them back in
     * that same order, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(passNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MembershipEntity> {
        override fun createFromParcel(parcel: Parcel): MembershipEntity {
            return MembershipEntity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MembershipEntity?> {
            return arrayOfNulls(size)
        }
    }
}
