/*
 * MapData built from optional coordinates and an address string, with every field defaulting to
 * null.
 */
package com.pelvivio.commonmodules.biz.setting.data.entity

import com.google.android.gms.maps.model.LatLng
import commonmodules.ui.setting.MapData

data class MapDataEntity(val lat: Double? = null, val long: Double? = null, val address: String? = null)
    : MapData {
    override fun location(): LatLng? {
        // Yields a LatLng only when both coordinates exist; either one alone gives null.
        if (lat != null && long != null) {
            return LatLng(lat, long)
        }
        return null
    }

    override fun address(): String? {
        return address
    }
}
