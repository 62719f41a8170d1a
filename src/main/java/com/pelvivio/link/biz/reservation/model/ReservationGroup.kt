/*
 * Presents one batch of reservation entities as a group by wrapping each in a ReservationItem that
 * shares the same active user and the facility and schedule services. The group's date and its
 * date string both come from the first item.
 */
package com.pelvivio.link.biz.reservation.model

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.link.biz.reservation.data.entity.ReservationEntity
import com.pelvivio.link.ui.reservations.IReservation
import com.pelvivio.link.ui.reservations.IReservationGroup
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.schedule.biz.data.network.IScheduleService

class ReservationGroup(
    private val items: List<ReservationEntity>,
    private val userForActiveLink: IActiveUserForActiveLink,
    private val facilityService: IFacilityService,
    private val scheduleService: IScheduleService
) : IReservationGroup {
    override fun groupDateStr(timezone: String): String {
        return groupItems().first().dsDateStr(timezone)
    }

    override fun groupDate(): Long {
        return groupItems().first().dsDate()
    }

    /**
     * Each call builds new ReservationItem objects, so both date methods rebuild the whole list.
     * An empty items list makes first() throw NoSuchElementException.
     */
    override fun groupItems(): List<IReservation> {
        return items.map { entity ->
            ReservationItem(
                entity,
                userForActiveLink,
                facilityService,
                scheduleService
            )
        }
    }
}
