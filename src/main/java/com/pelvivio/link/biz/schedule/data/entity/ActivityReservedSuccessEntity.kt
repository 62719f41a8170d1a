/*
 * Holds three ids: its own, an activity's and a reservation's.
 */
package com.pelvivio.link.biz.schedule.data.entity

data class ActivityReservedSuccessEntity(
    val id: Int,
    val activityId : Int,
    val reservationId : Int

)
