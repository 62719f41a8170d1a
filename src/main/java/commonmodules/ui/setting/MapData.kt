/*
 * Accessors for a place's postal address and optional map coordinates.
 */
package commonmodules.ui.setting

import com.google.android.gms.maps.model.LatLng

interface MapData {

    fun address(): String?
    fun location(): LatLng?
}
