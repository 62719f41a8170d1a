/*
 * Event data read when adding to the calendar; times are in milliseconds.
 */
package com.quarolor.schedule.biz.model

interface ICalendarEventInfo {

    fun start(): Long //毫秒

    fun end(): Long //毫秒

    fun name(): String

    fun desc(): String

    fun timezoneName(): String
}
