/*
 * Describes one row of up to seven consecutive days, starting at a given date and cut off at a
 * limit date.
 */
package com.pelvivio.calendarcomponent.model

import java.time.LocalDate

class AlkCalendarWeekData (private var firstDate: LocalDate, private var limitDate: LocalDate) {
    private val weekLength = 7

    fun firstDate() : LocalDate {
        return firstDate
    }

    fun lastDate() : LocalDate{
        return if (isLastWeek()) {
            limitDate
        } else {
            firstDate.plusDays((weekLength - 1).toLong())
        }
    }

    fun isLastWeek(): Boolean {
        // A row whose seventh day falls exactly on the limit counts as last, so a 7-day range
        // needs one row.
        return firstDate.plusDays((weekLength - 1).toLong()).compareTo(limitDate) >= 0
    }

    fun getDateList(): ArrayList<LocalDate>{
        val dateList = arrayListOf<LocalDate>()
        // The first date is always added, even when it lies past the limit.
        dateList.add(firstDate)
        for (i in 1 until weekLength) {
            val currentDate = firstDate.plusDays(i.toLong())
            if (currentDate.compareTo(limitDate) > 0) {
                break
            }
            dateList.add(currentDate)
        }
        return dateList
    }
}
