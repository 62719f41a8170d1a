/*
 * Computes, from a date range source, the month entries and the seven-day rows that cover the
 * range, and tracks a selected date and month. The month and week lists are computed only once, in
 * the constructor, so later changes to the source reach the range checks but not these lists.
 * Choosing a month by index moves the selected date to that month's entry. A date selected outside
 * the range becomes the range end. Each registered listener hears of these changes.
 */
package com.pelvivio.calendarcomponent.model

import com.pelvivio.calendarcomponent.inteface.AlkCalendarDataInterface
import com.pelvivio.calendarcomponent.inteface.CalendarDateChangeListener
import com.pelvivio.calendarcomponent.inteface.CalendarMonthChangeListener
import com.pelvivio.calendarcomponent.inteface.DataRangeSourceInterface
import java.time.LocalDate

class AlkCalendarDataSource(private var rangeSource: DataRangeSourceInterface) : AlkCalendarDataInterface {
    //Data
    private var selectDate: LocalDate = LocalDate.now()
    /**
     * Replaced during construction by the first month entry, so the current-date default never
     * survives.
     */
    private var selectMonthDate: LocalDate = LocalDate.now()

    /**
     * Rows of consecutive days from the range start, not aligned to weekdays.
     */
    val weekList = arrayListOf<AlkCalendarWeekData>()

    /**
     * The first entry is the range start itself, which may fall mid-month. Each later entry is the
     * 1st of a following month, up to and including the end date.
     */
    private val monthFirstDayList = arrayListOf<LocalDate>()

    //Listener
    private var onMonthChangeListener: CalendarMonthChangeListener? = null
    private var onDateChangeListener: CalendarDateChangeListener? = null

    init {
        calculateDate()
    }

    /**
     * Each label is the month number without a leading zero, a slash, then the year, in the same
     * order as the month entries.
     */
    override val monthList: ArrayList<String> get() {
        val monthList = arrayListOf<String>()
        for (i in 0 until monthFirstDayList.size) {
            monthList.add(monthFirstDayList[i].monthValue.toString() + "/" + monthFirstDayList[i].year.toString())
        }
        return monthList
    }

    fun setMonthChangeListener(listener: CalendarMonthChangeListener) {
        this.onMonthChangeListener = listener
    }

    /**
     * An index outside the month entries throws IndexOutOfBoundsException. Every entry lies within
     * the range, so the selection below keeps it unchanged.
     */
    override fun changeToMonthIndex(monthIndex: Int) {
        selectMonthDate = monthFirstDayList[monthIndex]
        onMonthChangeListener?.didSelectMonth(monthFirstDayList[0], selectMonthDate)
        setSelectDate(selectMonthDate)
    }

    override fun setDateChangeListener(listener: CalendarDateChangeListener) {
        this.onDateChangeListener = listener
    }

    override fun getCurrentSelectDate(): LocalDate{
        return selectDate
    }

    /**
     * Any date before the start or after the end becomes the end date. The listener is told even
     * when the selection has not changed.
     */
    fun setSelectDate(date: LocalDate) {
        if (isInRangeByDate(date)) {
            selectDate = date
        } else {
            selectDate = rangeSource.getEndDate()
        }
        onDateChangeListener?.didSelectDate(selectDate)
    }

    private fun isInRangeByDate(date: LocalDate): Boolean {
        // Both bounds are inclusive.
        return date.compareTo(rangeSource.getStartDate()) >= 0 && date.compareTo(rangeSource.getEndDate()) <=0
    }

    //---Calculate Range---
    private fun calculateDate() {
        calculateMonthList()
        calculateWeekList()
    }

    private fun calculateMonthList() {

        monthFirstDayList.clear()
        monthFirstDayList.add(rangeSource.getStartDate())

        // Steps from the start's month to the 1st of the next month. For a start on the 20th of a
        // 30-day month, the last day is the 30th, so the next entry is the following month's 1st.
        var currentMonthFirstDay = rangeSource.getStartDate().withDayOfMonth(1)
        var currentMonthLastDay = currentMonthFirstDay.withDayOfMonth(currentMonthFirstDay.lengthOfMonth())

        currentMonthFirstDay = currentMonthLastDay.plusDays(1)
        currentMonthLastDay = currentMonthFirstDay.withDayOfMonth(currentMonthFirstDay.lengthOfMonth())
        // An end date that falls on a month's 1st still adds that month.
        while (currentMonthFirstDay.compareTo(rangeSource.getEndDate()) <= 0) {
            monthFirstDayList.add(currentMonthFirstDay)
            currentMonthFirstDay = currentMonthLastDay.plusDays(1)
            currentMonthLastDay = currentMonthFirstDay.withDayOfMonth(currentMonthFirstDay.lengthOfMonth())
        }

        selectMonthDate = monthFirstDayList[0]
        selectDate = rangeSource.getStartDate()
    }

    private fun calculateWeekList() {
        weekList.clear()
        var weekData = AlkCalendarWeekData(rangeSource.getStartDate(), rangeSource.getEndDate())
        weekList.add(weekData)
        // Each row starts the day after the previous row ends, and the loop stops at the first row
        // that reaches the limit. A 10-day range gives rows of 7 and 3 days.
        while (!weekData.isLastWeek()) {
            weekData = AlkCalendarWeekData(weekData.lastDate().plusDays(1), rangeSource.getEndDate())
            weekList.add(weekData)
        }
    }
    //---End Calculate Range---
}
