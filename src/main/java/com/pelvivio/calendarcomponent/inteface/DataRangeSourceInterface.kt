/*
 * Supplies a date range as two LocalDate values, start and end.
 */
package com.pelvivio.calendarcomponent.inteface

import java.time.LocalDate

interface DataRangeSourceInterface {
    fun getStartDate(): LocalDate
    fun getEndDate(): LocalDate
}
