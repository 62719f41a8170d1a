/*
 * Adapts a FacilityDetailEntity for display, turning missing fields into empty strings, empty
 * lists or a caller-given fallback text.
 */
package com.quarolor.facility.biz.ui

import com.quarolor.facility.biz.data.entity.FacilityDetailEntity
import com.quarolor.facility.biz.data.entity.FacilityDetailOpenHoursEntity

class FacilityDetailViewObject(private val entity: FacilityDetailEntity) : IFacilityDetailViewObject {

    override fun isFavorited(): Boolean {
        // Having a favoriteId is what counts as being favorited.
        return entity.favoriteId != null
    }

    override fun imageUrl(): String? {
        // An empty string is treated like a missing image, so null is returned.
        return entity.imageUrl?.takeIf { it.isNotEmpty() }?.let { entity.imageUrl }
    }

    override fun description(): String {
        return entity.description ?: ""
    }

    override fun name(): String {
        return entity.name ?: ""
    }

    override fun openHoursInfo(): List<FacilityDetailOpenHoursEntity> {
        return entity.openHours ?: listOf()
    }

    override fun locationInfo(): String {
        with(entity) {
            // Null parts are skipped, e.g. "1 Main St", null, "Springfield", "IL", "62701" gives
            // "1 Main St Springfield IL 62701".
            return listOfNotNull(address1, address2, city, state, zipCode).joinToString(" ")
        }
    }

    override fun capacityInfo(unlimited: String): String {
        // A null, zero or negative capacity shows the unlimited text, e.g. 40 gives "40" while 0
        // gives unlimited.
        entity.capacity?.let { capacity ->
            return if (capacity > 0) capacity.toString() else unlimited
        } ?: run { return unlimited }
    }
}
