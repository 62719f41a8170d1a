/*
 * Supplies the center and the date that the facility list tab filters by.
 */
package com.quarolor.facility.biz.ui

interface IFacilityTabCommonFilter {
    fun centerId(): Int
    fun centerName(): String
    fun selectedDate(): Long
}
