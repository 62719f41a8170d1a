/*
 * Carries charge and package lists, fee, tax and total amounts, payment identifiers and schedule
 * details, and moves them across Android Parcels. writeToParcel flattens each property in a fixed
 * order that CREATOR.createFromParcel reads back in the same order, so the two must change
 * together. Nullable non-string values are preceded by an int flag: 1 when present, 0 when null.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

import android.os.Parcel
import android.os.Parcelable

import com.quarolor.schedule.biz.data.entity.ScheduleInfo
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields from JSON by name, except showPunchPass, which is read from the key
 * undo_punch. scheduleInfo is mutable and defaults to null, so it can be attached after
 * construction.
 */
data class FlexRegReserveResultEntity(
    val charges: List<ChargesEntity>?,
    val taxes: Float?,
    val subTotal: Float?,
    val convenienceFee: Float?,
    val convenienceDiscount: Float?,
    val paymentPlanAmount: Float?,
    val refundAmount: Float?,
    val totalDue: Float?,
    val iframeUrl: String?,
    val receiptNumber: String?,
    val contextSessionId: String?,
    val packages: List<PackageEntity>?,
    val extraTransactionNeeded: Boolean?,
    var scheduleInfo: ScheduleInfo? = null,
    val packageName: String?,
    @SerializedName("undo_punch")
    val showPunchPass: Boolean?
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A list is written as flag 1, then the element count, then each element's own parcel
        // data. For two charges that is 1, 2, charge one, charge two. A null list writes only 0.
        if (charges != null) {
            dest.writeInt(1)
            dest.writeInt(charges.size)
            for (each in charges) each.writeToParcel(dest, 0)
        } else dest.writeInt(0)

        // A null float writes just the 0 flag, so no float slot follows and the reader must not
        // consume one.
        if (taxes != null) {
            dest.writeInt(1)
            dest.writeFloat(taxes)
        } else dest.writeInt(0)

        if (subTotal != null) {
            dest.writeInt(1)
            dest.writeFloat(subTotal)
        } else dest.writeInt(0)

        if (convenienceFee != null) {
            dest.writeInt(1)
            dest.writeFloat(convenienceFee)
        } else dest.writeInt(0)

        if (convenienceDiscount != null) {
            dest.writeInt(1)
            dest.writeFloat(convenienceDiscount)
        } else dest.writeInt(0)

        if (paymentPlanAmount != null) {
            dest.writeInt(1)
            dest.writeFloat(paymentPlanAmount)
        } else dest.writeInt(0)

        if (refundAmount != null) {
            dest.writeInt(1)
            dest.writeFloat(refundAmount)
        } else dest.writeInt(0)

        if (totalDue != null) {
            dest.writeInt(1)
            dest.writeFloat(totalDue)
        } else dest.writeInt(0)

        // writeString accepts null, so these strings need no presence flag.
        dest.writeString(iframeUrl)
        dest.writeString(receiptNumber)
        dest.writeString(contextSessionId)

        if (packages != null) {
            dest.writeInt(1)
            dest.writeInt(packages.size)
            for (each in packages) each.writeToParcel(dest, 0)
        } else dest.writeInt(0)

        if (extraTransactionNeeded != null) {
            dest.writeInt(1)
            // The Boolean is stored as an int after its flag, so true becomes 1, 1 and false
            // becomes 1, 0.
            dest.writeInt((if (extraTransactionNeeded) 1 else 0))
        } else dest.writeInt(0)

        if (scheduleInfo != null) {
            dest.writeInt(1)
            // writeParcelable records the object's class name with its data, which readParcelable
            // later resolves with ScheduleInfo's class loader.
            dest.writeParcelable(scheduleInfo!!, 0)
        } else dest.writeInt(0)

        dest.writeString(packageName)
        if (showPunchPass != null) {
            dest.writeInt(1)
            dest.writeInt((if (showPunchPass) 1 else 0))
        } else dest.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexRegReserveResultEntity> {
            // Arguments are evaluated left to right, matching the write order field by field. Each
            // readInt before a value consumes that value's presence flag.
            override fun createFromParcel(source: Parcel): FlexRegReserveResultEntity = FlexRegReserveResultEntity(
                if (source.readInt() != 0) {
                    val size = source.readInt()
                    val list = arrayListOf<ChargesEntity>()
                    // Reads exactly size entries. A size of 0 yields an empty list, which differs
                    // from the null produced by a 0 flag.
                    for (i in 0..< size) {
                        list.add(ChargesEntity.CREATOR.createFromParcel(source))
                    }
                    list
                } else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                if (source.readInt() != 0) source.readFloat() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) {
                    val size = source.readInt()
                    val list = arrayListOf<PackageEntity>()
                    for (i in 0..< size) {
                        list.add(PackageEntity.CREATOR.createFromParcel(source))
                    }
                    list
                } else null,
                if (source.readInt() != 0) source.readInt() != 0 else null,
                if (source.readInt() != 0) source.readParcelable(ScheduleInfo::class.java.classLoader) else null,
                source.readString(),
                if (source.readInt() != 0) source.readInt() != 0 else null
            )

            override fun newArray(size: Int): Array<FlexRegReserveResultEntity?> = arrayOfNulls(size)
        }
    }
}
