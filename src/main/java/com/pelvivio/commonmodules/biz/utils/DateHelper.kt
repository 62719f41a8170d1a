package com.pelvivio.commonmodules.biz.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * All conversions use the organization's timezone, not the device's. TimeZone.getTimeZone falls
 * back to GMT for unknown IDs.
 */
class DateHelper(private val timezone: String) {

    fun orgDateStringFromTimestamp(timestamp: Long, format: String): String {
        val date = dateFromTimestamp(timestamp)
        val dateFormat = SimpleDateFormat(format)
        dateFormat.timeZone = TimeZone.getTimeZone(timezone)
        return dateFormat.format(date)
    }

    private fun dateFromTimestamp(timestamp: Long): Date {
        return Date(timestamp)
    }

    fun dateToTimestamp(date: String, format: String): Long {
        val simpleDateFormat = SimpleDateFormat(format)
        simpleDateFormat.timeZone = TimeZone.getTimeZone(timezone)
        // SimpleDateFormat.parse throws ParseException when the text does not match the format.
        val resultDate = simpleDateFormat.parse(date)
        return resultDate.time
    }

    /**
     * Midnight of the timestamp's day in the org timezone.
     */
    private fun dateStart(timestamp: Long): Date {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone))
        calendar.timeInMillis = timestamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Counts calendar-day boundaries, not elapsed 24-hour periods. For example, 23:00 to 01:00 the
     * next day gives 1. The result is negative when end is before start. The span between two
     * midnights is rounded to whole days, as a daylight-saving change makes it an hour off.
     */
    fun crossDays(start: Long, end: Long): Long {
        val startCalendarDate = dateStart(start)
        val endCalendarDate = dateStart(end)
        val crossTimeDifference = endCalendarDate.time - startCalendarDate.time
        return Math.round(crossTimeDifference.toDouble() / TimeUnit.DAYS.toMillis(1))
    }
}
