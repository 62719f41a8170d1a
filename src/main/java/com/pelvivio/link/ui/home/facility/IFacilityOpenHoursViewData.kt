/*
 * Contract for view data that yields a single description string.
 */
package com.pelvivio.link.ui.home.facility

interface IFacilityOpenHoursViewData {
    fun desc(): String
}
