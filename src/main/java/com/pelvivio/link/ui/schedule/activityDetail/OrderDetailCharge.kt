/*
 * Row model for one charge; a positive resId overrides title.
 */
package com.pelvivio.link.ui.schedule.activityDetail

data class OrderDetailCharge(
    val resId: Int = 0,
    val title: String = "",
    val value: String,
)
