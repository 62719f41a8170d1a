/*
 * Holds a Parcelable equipment summary; centerName is the only field that can be reassigned after
 * construction.
 */
package com.quarolor.facility.biz.data.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EquipmentSummaryEntity(
    var centerName:String,
    val id:Int,
    val name:String,
    val start:Long,
    val end:Long): Parcelable
