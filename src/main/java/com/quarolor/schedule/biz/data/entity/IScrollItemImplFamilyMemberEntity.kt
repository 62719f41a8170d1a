/*
 * Adapts a FamilyMemberEntity to IScrollItem for list display and adds a mutable checked flag.
 * Parcelling writes only the wrapped entity, so checked is not saved and an item rebuilt from a
 * Parcel starts unchecked.
 */
package com.quarolor.schedule.biz.data.entity

import android.os.Parcel
import android.os.Parcelable

import com.quarolor.schedule.ui.IScrollItem

class IScrollItemImplFamilyMemberEntity(val entity:FamilyMemberEntity): IScrollItem, Parcelable{

    private var checked = false

    override fun name(): String {
        // A null first name is shown as an empty string.
        return entity.firstName?:""
    }

    override fun id(): Int {
        return entity.id
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(isChecked: Boolean) {
        checked = isChecked
    }

    override fun toString(): String {
        return "IScrollItemImplFamilyMemberEntity(entity=${entity},isChecked=${isChecked()})"
    }

    /**
     * Reads the entity with FamilyMemberEntity's own creator, which matches writeToParcel
     * delegating to the entity's writer.
     */
    constructor(parcel: Parcel) : this(
        FamilyMemberEntity.CREATOR.createFromParcel(parcel)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        entity.writeToParcel(parcel,0)
    }

    companion object CREATOR : Parcelable.Creator<IScrollItemImplFamilyMemberEntity> {
        override fun createFromParcel(parcel: Parcel): IScrollItemImplFamilyMemberEntity {
            return IScrollItemImplFamilyMemberEntity(parcel)
        }

        override fun newArray(size: Int): Array<IScrollItemImplFamilyMemberEntity?> {
            return arrayOfNulls(size)
        }
    }


}
