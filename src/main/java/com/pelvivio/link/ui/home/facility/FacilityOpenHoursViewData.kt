/*
 * Exposes an open-hours entry's openTimes text, giving an empty string when it is null.
 */
package com.pelvivio.link.ui.home.facility

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityOpenHoursEntity

class FacilityOpenHoursViewData(private val entity: FacilityOpenHoursEntity) : IFacilityOpenHoursViewData {

    override fun desc(): String {
        return entity.openTimes ?: ""
    }
}
