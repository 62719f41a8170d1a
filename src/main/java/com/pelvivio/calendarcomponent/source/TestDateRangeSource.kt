/*
 * Holds a mutable start and end date for a calendar range, by default today and thirty days later.
 */
package com.pelvivio.calendarcomponent.source

import com.pelvivio.calendarcomponent.inteface.DataRangeSourceInterface
import java.time.LocalDate

class TestDateRangeSource : DataRangeSourceInterface {
    private lateinit var startDate: LocalDate
    private lateinit var endDate: LocalDate

    init {
        startDate = LocalDate.now()
        endDate = LocalDate.now().plusDays(30)
    }

    override fun getStartDate(): LocalDate {
        return startDate
    }

    /**
     * The setters do not check that the start comes before the end.
     */
    fun setStartDate(startDate: LocalDate) {
        this.startDate = startDate
    }

    override fun getEndDate(): LocalDate {
        return endDate
    }

    fun setEndDate(endDate: LocalDate) {
        this.endDate = endDate
    }
}
