/*
 * Declares what a calendar view needs from its data: month labels, date selection and month
 * switching.
 */
package com.pelvivio.calendarcomponent.inteface

import java.time.LocalDate

interface AlkCalendarDataInterface {
    val monthList: ArrayList<String>
    fun setDateChangeListener(listener: CalendarDateChangeListener)
    fun getCurrentSelectDate(): LocalDate
    fun changeToMonthIndex(monthIndex: Int)
}
