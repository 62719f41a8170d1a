/*
 * Single-method callback; didSelectMonth passes two LocalDate values, currentMonth and crossMonth.
 */
package com.pelvivio.calendarcomponent.inteface

import java.time.LocalDate

interface CalendarMonthChangeListener {
    fun didSelectMonth(currentMonth: LocalDate, crossMonth: LocalDate)
}
