/*
 * Builds an opening label: a minutes-and-seconds countdown when under an hour remains, otherwise
 * the start time formatted in the active org's time zone.
 */
package com.pelvivio.link.ui.schedule.activityDetail

import android.content.Context

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import com.pelvivio.commonmodules.biz.utils.DateHelper

class ReserveActionViewHelper {
    companion object {
        private const val SECOND = 1000L
        private const val MIN = SECOND * 60L
        private const val HOUR = MIN * 60L
        fun openFutureTextWithFinishTime(
            millisUntilFinished: Long,
            startTimeStamp: Long,
            context: Context
        ): String {

            // Seconds are truncated: 125_999 ms gives 125 s, shown as Open in 02:05, and 3_599_999
            // ms gives Open in 59:59, the largest countdown.
            return if (millisUntilFinished < HOUR) {
                val displaySeconds = millisUntilFinished / SECOND
                val min = displaySeconds / 60
                val second = displaySeconds % 60
                "Open in " +
                        (if (min < 10) "0" else "") + min + ":" +
                        (if (second >= 10) "" else "0") + second
            } else {
                ("Open on " + DateHelper(
                    ActiveOrg.timezoneName(context)
                )
                    .orgDateStringFromTimestamp(startTimeStamp, "MMM d, h:mm a"))
            }
        }
    }
}
