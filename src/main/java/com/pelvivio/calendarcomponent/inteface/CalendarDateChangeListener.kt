/*
 * Single-method callback; implementers get the selected LocalDate through didSelectDate.
 */
package com.pelvivio.calendarcomponent.inteface

import java.time.LocalDate

interface CalendarDateChangeListener {
    fun didSelectDate(selectDate: LocalDate)
}
