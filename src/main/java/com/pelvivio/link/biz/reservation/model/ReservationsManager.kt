/*
 * Fetches recent reservations and removes an activity reservation through the injected service.
 * Each call sends the raw response to a shared handler, then turns the response or any thrown
 * error into a Result.
 */
package com.pelvivio.link.biz.reservation.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.pelvivio.link.biz.reservation.data.network.IReservationsService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class ReservationsManager(private val service: IReservationsService) : IReservationsManager {

    override suspend fun getRecentReservations(): Result<List<List<ReservationEntity>>> =
        try {
            service.getReservations().apply {
                // A shared handler, if one is set, sees the raw response before it is converted;
                // when it is null this step is skipped.
                CommonResultHandler.handler?.handleResult(this)
            }.handleSuccess()
        } catch (e: Throwable) {
            // Any Throwable, including one from handleSuccess, is turned into a Result and checked
            // for an expired token.
            e.handleException().apply { checkTokenExpired() }
        }.let {
            // A success whose records are null becomes an error instead of an empty list, and an
            // error is rebuilt keeping only its cause.
            when (it) {
                is Result.Success -> it.data.records?.let { resv ->
                    Result.Success(resv)
                } ?: Result.Error(Throwable("reservations not found!"))
                is Result.Error -> Result.Error(it.error)
            }
        }

    override suspend fun removeActivityReservation(id: Int): Result<Boolean> = try {
        service.removeActivityReservation(id).apply {
            CommonResultHandler.handler?.handleResult(this)
        }.handleSuccess()
    } catch (e: Throwable) {
        e.handleException().apply { checkTokenExpired() }
    }
}
