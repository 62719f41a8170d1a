/*
 * Groups reservations under one date, with a label formatted for a time zone.
 */
package com.pelvivio.link.ui.reservations

interface IReservationGroup {
    fun groupDate(): Long
    fun groupDateStr(timezone: String): String
    fun groupItems(): List<IReservation>
}
