/*
 * Final total row: a string resource title plus a formatted amount.
 */
package com.pelvivio.link.ui.schedule.activityDetail

data class OrderDetailDueNow(
    val resId: Int,
    val value: String,
)
