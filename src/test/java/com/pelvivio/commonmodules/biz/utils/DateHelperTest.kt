/*
 * Checks DateHelper against Los Angeles time. crossDays counts calendar-day boundaries between two
 * timestamps and is negative when the order is reversed. Formatting renders a timestamp in another
 * zone.
 */
package com.pelvivio.commonmodules.biz.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class DateHelperTest {

    private val helper = DateHelper("America/Los_Angeles")

    @Test
    fun crossDaysCountsDayBoundariesInTheOrgTimezone() {
        val start = helper.dateToTimestamp("2026-03-07 23:00", "yyyy-MM-dd HH:mm")
        val end = helper.dateToTimestamp("2026-03-08 01:00", "yyyy-MM-dd HH:mm")
        assertEquals(1, helper.crossDays(start, end))
        assertEquals(-1, helper.crossDays(end, start))
        // 23:00 plus 30 minutes is still 7 March, so no boundary is crossed.
        assertEquals(0, helper.crossDays(start, start + 30 * 60 * 1000))
        // 8 March 2026 springs forward: the two midnights are 47 hours apart.
        assertEquals(2, helper.crossDays(start, helper.dateToTimestamp("2026-03-09 00:30", "yyyy-MM-dd HH:mm")))
    }

    @Test
    fun formatsTimestampsInTheOrgTimezone() {
        val timestamp = helper.dateToTimestamp("2026-07-01 09:15", "yyyy-MM-dd HH:mm")
        // 09:15 in Los Angeles in July is Pacific Daylight Time, UTC−7, which is 16:15 in UTC.
        assertEquals("2026-07-01 16:15", DateHelper("UTC").orgDateStringFromTimestamp(timestamp, "yyyy-MM-dd HH:mm"))
    }
}
