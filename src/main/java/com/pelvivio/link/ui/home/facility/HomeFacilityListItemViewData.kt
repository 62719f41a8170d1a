/*
 * Adapts a FacilityEntity for the home list by turning a null name into empty text, mapping each
 * open-hours entry to its description, and computing an occupancy ratio from the entity's counts.
 */
package com.pelvivio.link.ui.home.facility

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity

class HomeFacilityListItemViewData(private val entity: FacilityEntity) : IHomeFacilityListItemViewData {

    override fun id(): Int {
        return entity.id
    }

    override fun name(): String {
        return entity.name ?: ""
    }

    override fun imageUrl(): String? {
        return entity.imageUrl
    }

    override fun openingHours(): List<String>? {
        return entity.openHours?.map { openingHours -> FacilityOpenHoursViewData(openingHours).desc() }
    }

    override fun percentage(): Float {
        // Both counts must be non-null and positive, otherwise the result is 0F; for example 45 in
        // with capacity 100 gives 0.45, and nothing caps the ratio at 1.
        if (entity.capacity != null && entity.capacity!! > 0 && entity.currentIn != null && entity.currentIn!! > 0) {
            return entity.currentIn!!.toFloat() / entity.capacity!!.toFloat()
        }
        return 0F
    }

    override fun getEntity(): FacilityEntity {
        return entity
    }
}
