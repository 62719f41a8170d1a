/*
 * Adds an event to the device calendar through the Android calendar content provider. It first
 * checks the read and write calendar permissions. If either is missing, it requests both and
 * returns an error carrying the caller's message, so the caller retries after the user grants
 * them. Otherwise it picks the visible calendar with the lowest _id, builds the event fields from
 * ICalendarEventInfo, and inserts them. Problems are reported as a Result.Error rather than
 * thrown.
 */
package com.quarolor.schedule.biz.model

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.provider.CalendarContract

import androidx.core.app.ActivityCompat

import com.quarolor.schedule.biz.model.calendar.ICalendarEventAbility

import commonmodules.biz.network.Result

import java.util.Calendar
import java.util.TimeZone

class ICalendarEventAbilityImplActivity(private val event: ICalendarEventInfo) : ICalendarEventAbility {

    override fun addToCalendar(activity: Activity, needPermissionMsg: String): Result<Unit> {
        val readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
        val writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
        if (readPermission != PackageManager.PERMISSION_GRANTED
                || writePermission != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; the user's answer arrives in the activity's permission
            // callback with REQUEST_CALENDAR_CODE.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                    REQUEST_CALENDAR_CODE)
            return Result.Error(Throwable(needPermissionMsg))
        }
        // The query asks only for visible calendars and sorts them by _id ascending, so the first
        // row is the lowest id.
        val projection = arrayOf("_id", "calendar_displayName")
        val contentResolver = activity.contentResolver
        val uri = CalendarContract.Calendars.CONTENT_URI
        val calendarCursor = contentResolver.query(uri, projection,
                "visible = 1", null,
                "_id ASC")
        var calendarID: Long? = null
        // The cursor is closed on both branches. If no calendar is visible, calendarID stays null.
        if (calendarCursor != null && calendarCursor.moveToFirst()) {
            val id = calendarCursor
                    .getString(calendarCursor.getColumnIndex(projection[0]))
            calendarCursor.close()
            calendarID = java.lang.Long.parseLong(id)
        } else {
            calendarCursor?.close()
        }
        // With no calendar to write into, the method stops here with an error.
        calendarID ?: return Result.Error(Throwable("No available calendar!"))
        // 添加event事件
        val values = initValues(calendarID)
        return try {
            // Success is reported whenever insert does not throw; the URI it returns is not used.
            contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
            Result.Success(Unit)
        } catch (throwable: Throwable) {
            Result.Error(throwable)
        }
    }

    private fun initValues(calendarID: Long): ContentValues {
        val timezoneName = event.timezoneName()
        val timezone = TimeZone.getTimeZone(timezoneName)
        // 开始时间
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = event.start()
        // Changing the zone does not move the instant, so startTimeM equals event.start(). The
        // zone reaches the provider separately through EVENT_TIMEZONE.
        startCalendar.timeZone = timezone
        val startTimeM = startCalendar.timeInMillis
        // 结束时间
        val endCalendar = Calendar.getInstance()
        endCalendar.timeZone = timezone
        endCalendar.timeInMillis = event.end()
        val endTimeM = endCalendar.timeInMillis
        return ContentValues().apply {
            put(CalendarContract.Events.DTSTART, startTimeM)
            put(CalendarContract.Events.DTEND, endTimeM)
            put(CalendarContract.Events.TITLE, event.name())
            put(CalendarContract.Events.DESCRIPTION, event.desc())
            put(CalendarContract.Events.CALENDAR_ID, calendarID)
            // The calendar provider requires a time zone for events that are not all-day.
            put(CalendarContract.Events.EVENT_TIMEZONE, timezoneName)
        }
    }

    companion object {
        /**
         * Identifies this permission request in the activity's result callback.
         */
        const val REQUEST_CALENDAR_CODE = 225
    }

}
