/*
 * Wraps an optional Parcelable payload with three required string labels so the whole result can
 * be passed through a Parcel; writeToParcel and the Parcel constructor handle the four fields in
 * the same order.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

data class PaymentResultEntity<out T : Parcelable>(
    val dataSource: String,
    val dataSourceUrl: String,
    val dataType: String,
    val dataContent: T?
) : Parcelable {
    /**
     * The !! makes a null string read throw, and the payload is loaded with this class's class
     * loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<T>(PaymentResultEntity::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dataSource)
        parcel.writeString(dataSourceUrl)
        parcel.writeString(dataType)
        parcel.writeParcelable(dataContent, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR :
        Parcelable.Creator<PaymentResultEntity<Parcelable>> {
        override fun createFromParcel(parcel: Parcel) = PaymentResultEntity<Parcelable>(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PaymentResultEntity<Parcelable>>(size)
    }
}
