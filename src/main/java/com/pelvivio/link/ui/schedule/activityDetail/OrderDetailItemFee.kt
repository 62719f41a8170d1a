/*
 * Fee row such as subtotal or tax: resource title and amount.
 */
package com.pelvivio.link.ui.schedule.activityDetail

data class OrderDetailItemFee(
    val resId: Int,
    val value: String,
)
