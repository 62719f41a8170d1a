package com.pelvivio.calendarcomponent.ui

import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource

/**
 * Implemented by the fragment or activity that hosts the calendar; its WeekFragments read the data
 * source from it.
 */
interface ICalendarParent {
    var dataSource: AlkCalendarDataSource
}
