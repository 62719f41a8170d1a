/*
 * Display fields for a reservation summary, with date and time text formatted per time zone.
 */
package com.quarolor.facility.biz.ui

interface IEquipmentReserveDoneViewObject {
    fun id(): Int
    fun name(): String
    fun date(timeZone: String): String
    fun time(timeZone: String): String
    fun crossDays(timeZone: String): Long
    fun centerName(): String
}
