/*
 * Parcelable pair of member id and first name, so a selected family member can travel in Android
 * bundles or intents.
 */
package com.quarolor.schedule.ui

import android.os.Parcel
import android.os.Parcelable

data class SelectFamilyMember(val id: Int, val firstName: String) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes id, then name; createFromParcel must read them in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(firstName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectFamilyMember> =
            object : Parcelable.Creator<SelectFamilyMember> {
                override fun createFromParcel(source: Parcel) =
                    SelectFamilyMember(source.readInt(), source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<SelectFamilyMember>(size)
            }
    }
}
