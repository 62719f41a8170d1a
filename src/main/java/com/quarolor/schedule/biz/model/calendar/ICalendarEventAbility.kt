/*
 * Contract for adding an event to a calendar, reporting the outcome as a Result.
 */
package com.quarolor.schedule.biz.model.calendar

import android.app.Activity

import commonmodules.biz.network.Result

interface ICalendarEventAbility {
    fun addToCalendar(activity: Activity, needPermissionMsg: String): Result<Unit>
}
