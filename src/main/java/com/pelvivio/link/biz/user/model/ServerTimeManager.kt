/*
 * Keeps a clock aligned to the server. handleResult passes each network result's time to
 * updateCurrentTimestamp, which stores it along with the local receive moment. currentTimestamp
 * extrapolates from that pair and uses the device clock until the first update. Day start and day
 * end apply that time to calendar day bounds in the organization's time zone, which is looked up
 * through the DI container of the given Context.
 */
package com.pelvivio.link.biz.user.model

import android.content.Context
import android.util.Log
import com.pelvivio.commonmodules.biz.network.ICommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import commonmodules.biz.user.model.IActiveUserForOrg
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.kodein.di.android.closestDI
import org.kodein.di.instance

object ServerTimeManager : IServerTimeManager, ICommonResultHandler {

    private var mCurrentTimestamp: Long? = null
    private var lastSyncDate: Date? = null

    // Last known server time plus the time elapsed locally since it was received
    override fun currentTimestamp(): Long {
        if (mCurrentTimestamp != null) {
            var time = mCurrentTimestamp!!
            if (lastSyncDate != null) {
                val delta = System.currentTimeMillis() - lastSyncDate!!.time
                // A negative delta, caused by the device clock moving back, is dropped. Example:
                // server time 1_000_000, synced at local 500_000, local now 500_250 gives
                // 1_000_250.
                if (delta > 0L) time += delta
            }
            return time
        }
        val cal = Calendar.getInstance()
        return cal.timeInMillis
    }

    override fun currentDateStart(context: Context): Long {
        // An unrecognized zone name makes getTimeZone return GMT, which gives UTC day bounds.
        val cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZoneName(context)))
        cal.timeInMillis = currentTimestamp()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    override fun currentDateEnd(context: Context): Long {
        val cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZoneName(context)))
        cal.timeInMillis = currentTimestamp()
        // The result is the last millisecond of the same calendar day as currentDateStart.
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        cal[Calendar.MILLISECOND] = 999
        return cal.timeInMillis
    }

    private fun getTimeZoneName(context: Context): String {
        val tzName = getOrg(context).orgTimeZone
        Log.d("timezone", tzName)
        return tzName
    }

    override fun updateCurrentTimestamp(timestamp: Long) {
        mCurrentTimestamp = timestamp
        lastSyncDate = Date()
    }

    override suspend fun syncCurrentTime(context: Context) {
        getOrg(context).updateOrg()
    }

    private fun getOrg(context: Context): IActiveUserForOrg {
        // The container is resolved from the context on every call, and nothing is cached.
        val di by closestDI(context)
        val org: IActiveUserForOrg by di.instance()
        return org
    }

    override fun handleResult(result: ResultEntity<*>) {
        updateCurrentTimestamp(result.time)
    }
}
