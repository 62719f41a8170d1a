/*
 * Display fields for a completed class; the time fields are formatted in the given time zone.
 */
package com.quarolor.schedule.biz.model

interface ICompletedClassesViewObject {
    fun name(): String
    fun date(timezone: String): String
    fun time(timezone: String): String
    fun crossDays(timezone: String): Long
    fun facility(): String?
    fun customerName(loginUserId: Int): String?
}
