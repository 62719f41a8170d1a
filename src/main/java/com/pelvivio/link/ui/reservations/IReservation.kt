/*
 * Describes a reservation as the UI uses it. The ds accessors give display values, and several of
 * them take a time zone name so that dates and times render in that zone. cancel, remove and
 * fetchCenterName report asynchronous work through LiveData holding a Result. toParcelable gives
 * the entity form used to pass a reservation through fragment arguments.
 */
package com.pelvivio.link.ui.reservations

import androidx.lifecycle.LiveData
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import commonmodules.biz.network.Result
import kotlin.Unit

interface IReservation {
    fun dsId(): Int?
    fun dsDate(): Long
    fun dsDateStr(timezone: String): String
    fun dsStartTime(timezone: String): String
    fun dsEndTime(timezone: String): String
    fun dsCrossDays(timezone: String): Long
    fun dsActivityType(): ActivityType
    fun dsActivityDateId(): Int?
    fun dsCustomerId(): Int?
    fun dsItemName(): String
    fun dsType(): ReservationType

    fun dsLocationName(): String?
    fun dsCustomerName(): String?

    fun toParcelable(): ReservationEntity

    fun dsCenterName(): String?
    fun fetchCenterName(): LiveData<Result<String>>

    fun timeRange(timezone: String): String

    fun remove(): LiveData<Result<Unit>>
    /**
     * The cancel sheet dismisses itself only on Success.
     */
    fun cancel(): LiveData<Result<ReserveResult>>
    fun dsCancelMessage(): String

    fun dsIsNow(): Boolean

    fun dsQrCode(): String?
    fun dsIsCanceled(): Boolean
    fun isMyReservation(): Boolean
}
