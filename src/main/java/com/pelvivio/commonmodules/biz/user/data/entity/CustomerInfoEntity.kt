/*
 * A customer record that Android can pass through a Parcel. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order, and CREATOR is the static
 * field the platform looks up to rebuild the object.
 */
package com.pelvivio.commonmodules.biz.user.data.entity

import android.os.Parcel
import android.os.Parcelable

data class CustomerInfoEntity(
    val id: Long,
    val orgId : Long,
    val avatar: String?,
    val firstName: String?,
    val lastName: String?,
    val loginName: String,
    val completedActivityCount: Int?,
    val memberSince: Long?,
    val enabled: Boolean
) : Parcelable {
    /**
     * Fields are written in constructor order. Each nullable number is preceded by an Int flag: a
     * 1 followed by the value, or a lone 0. So a null completedActivityCount writes one Int, and a
     * value of 5 writes two.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(orgId)
        dest.writeString(avatar)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(loginName)
        if (completedActivityCount != null) {
            dest.writeInt(1)
            dest.writeInt(completedActivityCount)
        } else {
            dest.writeInt(0)
        }
        if (memberSince != null) {
            dest.writeInt(1)
            dest.writeLong(memberSince)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CustomerInfoEntity?> {
        override fun createFromParcel(source: Parcel): CustomerInfoEntity {

           // Reads in the same order as writeToParcel. A flag of 0 yields null without reading a
           // value. The !! throws if loginName comes back null, which cannot happen for a parcel
           // written by writeToParcel.
           return CustomerInfoEntity(
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()!!,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CustomerInfoEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerInfoEntity?> =
            Creator()

    }
}
