/*
 * Parcelable center record with all fields except id optional, including opening hours.
 * directionInfo turns the location and address fields into a MapData for map use, and make builds
 * an empty placeholder center.
 */
package com.pelvivio.commonmodules.biz.setting.data.entity

import android.os.Parcelable
import commonmodules.ui.setting.MapData
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CenterEntity(val id: Int,
                        val name: String?,
                        val imageUrl: String?,
                        val webSite: String?,
                        val description: String?,
                        val address1: String?,
                        val address2: String?,
                        val city: String?,
                        val state: String?,
                        val zipCode: String?,
                        val phone1: String?,
                        val phone2: String?,
                        val latitude: Double?,
                        val longitude: Double?,
                        val openHours: List<OpeningHoursEntity>?)
    : Parcelable {

    /**
     * Skips null or empty parts, so the joined address never holds blank entries such as "A,,C".
     */
    private fun addAddress(addressList: MutableList<String>, address: String?) {
        if (!address.isNullOrEmpty()) {
            addressList.add(address)
        }
    }

    fun directionInfo(): MapData? {
        // Gives null only when coordinates and these four address fields are all null; zipCode is
        // not checked. With only latitude set, the result has an empty address and a null
        // location.
        if (latitude != null || longitude != null || address1 != null || address2 != null || city != null || state != null) {
            val addressList = ArrayList<String>()
            addAddress(addressList, address1)
            addAddress(addressList, address2)
            addAddress(addressList, city)
            addAddress(addressList, state)
            // Parts are joined with a bare comma, so city "X" and state "Y" give "X,Y".
            return MapDataEntity(latitude, longitude, addressList.joinToString(","))
        }
        return null
    }

    companion object {
        /**
         * Placeholder center: id 0, every optional field null, and an empty opening-hours list.
         */
        fun make(): CenterEntity {
            return CenterEntity(0, null, null, null, null, null,
                    null, null, null, null, null, null,
                    null, null, listOf())
        }
    }
}
