/*
 * Contract for loading recent reservations as grouped lists, each inner list one group, and for
 * removing an activity reservation by id.
 */
package com.pelvivio.link.biz.reservation.model

import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import commonmodules.biz.network.Result

interface IReservationsManager {
    suspend fun getRecentReservations(): Result<List<List<ReservationEntity>>>
    suspend fun removeActivityReservation(id: Int): Result<Boolean>
}
