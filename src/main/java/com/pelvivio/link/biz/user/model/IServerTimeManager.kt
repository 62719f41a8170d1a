/*
 * Contract for server-aligned time: read the current time and day bounds, record server
 * timestamps, and trigger a sync.
 */
package com.pelvivio.link.biz.user.model

import android.content.Context

interface IServerTimeManager {
    fun currentTimestamp(): Long
    fun currentDateStart(context: Context): Long
    fun currentDateEnd(context: Context): Long
    fun updateCurrentTimestamp(timestamp: Long)
    suspend fun syncCurrentTime(context: Context)
}
