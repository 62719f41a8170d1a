/*
 * Declares the Retrofit suspend endpoints used to fetch the portal's registrations and to delete
 * one activity registration by id. Every response arrives wrapped in a ResultEntity.
 */
package com.pelvivio.link.biz.reservation.data.network

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface IReservationsService {
    @GET(PATH_RESERVATIONS)
    suspend fun getReservations(): ResultEntity<RecordsEntity<List<ReservationEntity>>>

    @DELETE(PATH_REMOVE_ACTIVITY_REGISTRATIONS)
    suspend fun removeActivityReservation(@Path("id") activityRegId: Int): ResultEntity<Boolean>

    companion object {
        const val PATH_RESERVATIONS = "portal/registrations"
        // The {id} placeholder is filled from the @Path("id") parameter of
        // removeActivityReservation, so both names must stay identical.
        const val PATH_REMOVE_ACTIVITY_REGISTRATIONS = "portal/activityregistrations/{id}"
    }
}
