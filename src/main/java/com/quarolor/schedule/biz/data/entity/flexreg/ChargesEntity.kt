/*
 * Passes a named charge amount through an Android Parcel, keeping a null amount as null instead of
 * turning it into zero.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

import android.os.Parcel
import android.os.Parcelable

data class ChargesEntity(
	val chargeName: String? ="",
	val chargeAmount: Float? =0f
	   ): Parcelable {
	companion object {
		@JvmField val CREATOR: Parcelable.Creator<ChargesEntity> = object: Parcelable.Creator<ChargesEntity> {
			
			// A leading int flag marks whether the nullable amount follows
			override fun createFromParcel(source: Parcel): ChargesEntity = ChargesEntity(
				source.readString(),
				if (source.readInt() != 0) source.readFloat() else null
			)
			override fun newArray(size: Int): Array<ChargesEntity?> = arrayOfNulls(size)
		}
	}

	override fun describeContents() = 0

	/**
	 * Write order must match createFromParcel: name, presence flag, then the float only when
	 * present; a null amount reads back as null, not 0f.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(chargeName)
		if (chargeAmount != null) {
			dest.writeInt(1)
			dest.writeFloat(chargeAmount)
		} else {
			dest.writeInt(0)
		}
	}
}
