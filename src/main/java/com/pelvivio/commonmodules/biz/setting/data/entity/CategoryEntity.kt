/*
 * Parcelable id and name pair, so a category can travel between Android components in a Bundle.
 */
package com.pelvivio.commonmodules.biz.setting.data.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CategoryEntity(val id: Int, val name: String) : Parcelable
