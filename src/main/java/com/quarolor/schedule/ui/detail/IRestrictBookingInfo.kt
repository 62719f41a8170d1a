/*
 * Booking limits shown with the reserve action: tip, permission, countdown and reason.
 */
package com.quarolor.schedule.ui.detail

interface IRestrictBookingInfo {
    fun tipsAboveActionButton(): String?
    fun canReserveNow(): Boolean
    fun countDownTimestamp(): Long?
    fun canNotReserveReason(): String?
}
