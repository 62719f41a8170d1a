/*
 * Wraps one stored reservation entity so the reservations screen can show and act on it through
 * IReservation. dsType turns the entity's item type into an activity or equipment kind, and that
 * kind decides which name, location and customer fields are shown and which service handles
 * cancelling. Text methods format the entity's timestamps in the timezone the caller passes, while
 * dsIsNow compares them with server time. cancel and fetchCenterName run their service calls
 * inside liveData blocks and emit a single Result.
 */
package com.pelvivio.link.biz.reservation.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.ui.reservations.IReservation
import com.pelvivio.link.ui.reservations.ReservationType
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.schedule.biz.data.entity.ActivityType
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.ReservableAbilityFactory
import com.quarolor.schedule.biz.model.reserve.ReserveResult
import com.quarolor.schedule.biz.model.reserve.ReserveResultImplActivity
import commonmodules.biz.network.Result
import commonmodules.biz.network.resultOf

/**
 * The user is used only for the ownership check; the two services are used only by cancel and
 * fetchCenterName.
 */
class ReservationItem(
    private val item: ReservationEntity,
    private val userForActiveLink: IActiveUserForActiveLink,
    private val facilityService: IFacilityService,
    private val scheduleService: IScheduleService,
) : IReservation {

    override fun dsActivityDateId(): Int? {
        return item.activityDateId
    }

    override fun dsId(): Int? {
        return item.id
    }

    /**
     * A missing start time gives an empty string rather than null, so views can bind the result
     * directly.
     */
    override fun dsDateStr(timezone: String): String {
        return item.startTime?.let {
            DateHelper(timezone).orgDateStringFromTimestamp(it, "EEE, MMM d")
        } ?: ""
    }

    /**
     * Returns -1 when there is no start time, so in an ascending sort undated items come before
     * every real timestamp.
     */
    override fun dsDate(): Long {
        return item.startTime ?: -1
    }

    override fun dsStartTime(timezone: String): String {
        return item.startTime?.let {
            DateHelper(timezone).orgDateStringFromTimestamp(it, "h:mm a")
        } ?: ""
    }

    override fun dsEndTime(timezone: String): String {
        return item.endTime?.let {
            DateHelper(timezone).orgDateStringFromTimestamp(it, "h:mm a")
        } ?: ""
    }

    /**
     * Returns 0 unless both bounds exist; otherwise DateHelper counts the days in the given
     * timezone.
     */
    override fun dsCrossDays(timezone: String): Long {
        val start = item.startTime
        val end = item.endTime
        if (start == null || end == null) return 0
        return DateHelper(timezone).crossDays(start, end)
    }

    /**
     * The date comes only from the start, so an end on a later day shows just its time, giving
     * "<date> <start> - <end>".
     */
    override fun timeRange(timezone: String): String {
        val start = item.startTime
        val end = item.endTime
        if (start == null || end == null) return ""
        val dH = DateHelper(timezone)
        val dateStr = dH.orgDateStringFromTimestamp(start, "EEE, MMM d")
        val startStr = dH.orgDateStringFromTimestamp(start, "h:mm a")
        val endStr = dH.orgDateStringFromTimestamp(end, "h:mm a")
        return "$dateStr $startStr - $endStr"
    }

    /**
     * Activities show their facility and equipment shows its center, since only these fields
     * describe where each kind takes place.
     */
    override fun dsLocationName(): String? {
        if (dsType() == ReservationType.ACTIVITY){
            return item.facilityName
        } else if (dsType() == ReservationType.EQUIPMENT) {
            return item.centerName
        }
        return null
    }

    override fun dsCenterName(): String? {
        return item.centerName
    }

    override fun dsCustomerName(): String? {
        if (dsType() == ReservationType.ACTIVITY) {
            return item.customerName
        } else if (dsType() == ReservationType.EQUIPMENT) {
            return null
        }
        return null
    }

    override fun dsQrCode(): String? {
        return item.qrCode
    }

    /**
     * Ownership is decided only by matching the active user's customer id against the
     * reservation's.
     */
    override fun isMyReservation(): Boolean {
        return userForActiveLink.customerId() == item.customerId
    }

    override fun dsCustomerId(): Int? {
        return item.customerId
    }

    override fun dsItemName(): String {
        if (dsType() == ReservationType.ACTIVITY) {
            return item.activityName ?: ""
        } else if (dsType() == ReservationType.EQUIPMENT) {
            return item.equipmentName ?: ""
        }
        return ""
    }

    /**
     * A null or unrecognised item type falls back to ACTIVITY, so only an exact EQUIPMENT value
     * yields equipment.
     */
    override fun dsType(): ReservationType {
        val itemType = item.itemType
        return if (itemType != null) {
            when (itemType) {
                ReservationType.ACTIVITY.value -> ReservationType.ACTIVITY
                ReservationType.EQUIPMENT.value -> ReservationType.EQUIPMENT
                else -> ReservationType.ACTIVITY
            }
        } else {
            ReservationType.ACTIVITY
        }
    }

    override fun dsActivityType(): ActivityType {
        // A missing activity type is looked up as 0.
        return ActivityType.from(item.activityType ?: 0)
    }

    /**
     * The bounds are strict: at exactly the start or end timestamp this returns false.
     */
    override fun dsIsNow(): Boolean {
        val current = ServerTimeManager.currentTimestamp()
        val start = item.startTime
        val end = item.endTime
        return if (start != null && end != null) {
            current > start && current < end
        } else {
            false
        }
    }

    override fun dsIsCanceled(): Boolean {
        // A null flag counts as not cancelled.
        return item.canceled ?: false
    }

    /**
     * Every type other than ACTIVITY gets the equipment message.
     */
    override fun dsCancelMessage(): String {
        return if (dsType() == ReservationType.ACTIVITY) {
            CANCELED_ACTIVITY_MESSAGE
        } else {
            CANCELED_EQUIPMENT_MESSAGE
        }
    }

    override fun toParcelable(): ReservationEntity {
        // Hands back the wrapped entity object itself; no copy is made here.
        return item
    }

    /**
     * Equipment is cancelled through the facility service, while activities go through a
     * reservable ability from the schedule service.
     */
    override fun cancel(): LiveData<Result<ReserveResult>> {
        return liveData {
            if (dsType() == ReservationType.EQUIPMENT) {
                // Equipment is cancelled by reservation id. On success the facility call's own
                // value is not passed on; a new ReserveResultImplActivity is emitted instead.
                alsoSuspend(dsId()) {
                    val cancelResult = resultOf { facilityService.cancelEquipmentReservation(it) }
                    when (cancelResult) {
                        is Result.Success -> emit(Result.Success(ReserveResultImplActivity()))
                        is Result.Error -> emit(Result.Error(cancelResult.error))
                    }
                }
            } else {
                // Activities are cancelled by activity date id together with the reservation's
                // customer id.
                alsoSuspend(dsActivityDateId(), item.customerId) { activityDateId, customerId ->
                    val reserveAbility =
                    if (dsActivityType() == ActivityType.ACTIVITY)
                        ReservableAbilityFactory.createForActivity(activityDateId, true, scheduleService, customerId)
                    else
                        ReservableAbilityFactory.createForFlexReg(activityDateId, true, scheduleService, customerId)
                    val cancelResult = reserveAbility.cancel()
                    when (cancelResult) {
                        is Result.Success -> emit(Result.Success(cancelResult.data))
                        is Result.Error -> emit(Result.Error(cancelResult.error))
                    }
                }
            }
        }
    }

    override fun remove(): LiveData<Result<Unit>> {
        return TODO("Not yet implemented")
    }

    override fun fetchCenterName(): LiveData<Result<String>> {
        return liveData {
            if (dsType() == ReservationType.EQUIPMENT) {
                // Equipment already carries its center name, so no network call is made; a null
                // name is emitted as "".
                emit(Result.Success(item.centerName ?: ""))
            } else {
                // For activities the center name is read from the schedule service's activity
                // detail, and a null name becomes "".
                alsoSuspend(dsActivityDateId()) { activityDateId ->
                    val activityDetailResult =
                        resultOf { scheduleService.getActivityDetail(activityDateId, item.customerId) }
                    when (activityDetailResult) {
                        is Result.Success -> emit(Result.Success(activityDetailResult.data.centerName ?: ""))
                        is Result.Error -> emit(Result.Error(activityDetailResult.error))
                    }
                }
            }
        }
    }

    companion object {
        const val CANCELED_ACTIVITY_MESSAGE = "This activity has been cancelled."
        const val CANCELED_EQUIPMENT_MESSAGE = "This equipment has been cancelled."
    }
}
