/*
 * Read-only view contract for a facility detail screen; imageUrl alone may be null, so callers
 * must handle its absence.
 */
package com.quarolor.facility.biz.ui

import com.quarolor.facility.biz.data.entity.FacilityDetailOpenHoursEntity

interface IFacilityDetailViewObject {
    fun name(): String
    fun description(): String
    fun imageUrl(): String?
    fun capacityInfo(unlimited: String): String
    fun locationInfo(): String
    fun openHoursInfo(): List<FacilityDetailOpenHoursEntity>
    fun isFavorited(): Boolean
}
