/*
 * Builds a calendar data source over the range from a start date to that date plus a day offset.
 */
package com.pelvivio.calendarcomponent.inteface

import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource
import com.pelvivio.calendarcomponent.source.TestDateRangeSource
import java.time.LocalDate

class AlkCalendarViewFactory {
    companion object {
        @JvmStatic
        fun createCalendarDataSource(startDate: LocalDate, daysOffset: Int): AlkCalendarDataSource {
            val rangeSource = TestDateRangeSource()
            rangeSource.setStartDate(startDate)
            // A zero or negative offset gives a range of one row and one month entry, holding only
            // the start date.
            rangeSource.setEndDate(startDate.plusDays(daysOffset.toLong()))
            return AlkCalendarDataSource(rangeSource)
        }
    }
}
