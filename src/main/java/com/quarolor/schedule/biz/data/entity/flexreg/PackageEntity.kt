/*
 * Holds one membership or pass record with its use counts and lets Android pass it between
 * components as a Parcelable. writeToParcel writes each field in constructor order, and CREATOR
 * reads them back in that same order. Each nullable Long is preceded by an int flag, 1 when
 * present and 0 when null, so a null field costs one int and no long. The two Strings go through
 * writeString and readString directly, so a null String comes back as null and not as the ""
 * default.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

import android.os.Parcel
import android.os.Parcelable

data class PackageEntity(
    val membershipId: Long? = null,
    val packageId: Long? = null,
    val packageName: String? = "",
    val passId: Long? = null,
    val passNumber: String? = "",
    val totalNumberOfUses: Long? = null,
    val numberOfUsesUsed: Long? = null,
    val remainingNumberOfUsesLeft: Long? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must stay in step with the argument order in createFromParcel. Moving,
     * adding or removing one field on only one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, a null membershipId writes only 0. The reader sees 0, skips readLong, and
        // yields null, leaving the next read aligned on the packageId flag.
        if (membershipId != null) {
            parcel.writeInt(1)
            parcel.writeLong(membershipId)
        } else {
            parcel.writeInt(0)
        }
        if (packageId != null) {
            parcel.writeInt(1)
            parcel.writeLong(packageId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(packageName)
        if (passId != null) {
            parcel.writeInt(1)
            parcel.writeLong(passId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(passNumber)
        if (totalNumberOfUses != null) {
            parcel.writeInt(1)
            parcel.writeLong(totalNumberOfUses)
        } else {
            parcel.writeInt(0)
        }
        if (numberOfUsesUsed != null) {
            parcel.writeInt(1)
            parcel.writeLong(numberOfUsesUsed)
        } else {
            parcel.writeInt(0)
        }
        if (remainingNumberOfUsesLeft != null) {
            parcel.writeInt(1)
            parcel.writeLong(remainingNumberOfUsesLeft)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PackageEntity> = object : Parcelable.Creator<PackageEntity> {
            // Kotlin evaluates these arguments left to right, so each flag is read before its
            // long, matching the write sequence field by field.
            override fun createFromParcel(source: Parcel): PackageEntity = PackageEntity(
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else source.readLong()
            )

            override fun newArray(size: Int): Array<PackageEntity?> = arrayOfNulls(size)
        }
    }
}
