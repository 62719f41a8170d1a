/*
 * Read-only view data for one home facility list row, which also exposes its FacilityEntity
 * through getEntity.
 */
package com.pelvivio.link.ui.home.facility

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity

interface IHomeFacilityListItemViewData {
    fun id(): Int
    fun name(): String
    fun imageUrl(): String?
    fun openingHours(): List<String>?
    fun percentage(): Float

    fun getEntity(): FacilityEntity
}
