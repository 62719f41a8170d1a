/*
 * Parcelable holder passing a customer name and QR payload into the display screen.
 */
package com.pelvivio.link.ui.schedule

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReservationQRCodeDisplayActivityData(val customer: String, val qrcode: String) :
    Parcelable
