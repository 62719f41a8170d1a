/*
 * Holds a Parcelable equipment type whose name and availability may be null.
 */
package com.quarolor.facility.biz.data.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EquipmentTypeEntity(
    val id:Int,
    val name:String?,
    val available:Boolean?
) : Parcelable
