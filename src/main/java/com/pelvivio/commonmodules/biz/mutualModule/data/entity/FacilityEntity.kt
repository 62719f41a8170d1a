/*
 * Carries one facility's name, image, occupancy counts and open hours between Android components
 * as a Parcelable. writeToParcel and the parcel constructor share one field order: each nullable
 * count and the hours list is preceded by an int flag, 1 for present and 0 for null, and each
 * hours entry writes and reads itself through FacilityOpenHoursEntity.
 */
package com.pelvivio.commonmodules.biz.mutualModule.data.entity

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class FacilityEntity(
    val id: Int,
    val name: String? = "",
    val imageUrl: String? = "",
    val currentIn: Int? = 0,
    val capacity: Int? = 0,
    val openHours: List<FacilityOpenHoursEntity>? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other or every later field is misread. A flag of 0 gives null, not the
     * constructor defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) ArrayList<FacilityOpenHoursEntity>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(FacilityOpenHoursEntity.CREATOR.createFromParcel(parcel))
            }

        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        if (currentIn != null) {
            parcel.writeInt(1)
            parcel.writeInt(currentIn)
        } else {
            parcel.writeInt(0)
        }
        if (capacity != null) {
            parcel.writeInt(1)
            parcel.writeInt(capacity)
        } else {
            parcel.writeInt(0)
        }
        // For example, two hours entries write 1, then 2, then each entry's own fields back to
        // back, and the reader loops twice over the same layout.
        if (openHours != null) {
            parcel.writeInt(1)
            parcel.writeInt(openHours.size)
            openHours.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacilityEntity> {
        override fun createFromParcel(parcel: Parcel): FacilityEntity {
            return FacilityEntity(parcel)
        }

        override fun newArray(size: Int): Array<FacilityEntity?> {
            return arrayOfNulls(size)
        }
    }
}
