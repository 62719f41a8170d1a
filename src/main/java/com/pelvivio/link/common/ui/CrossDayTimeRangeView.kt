/*
 * Shows a start date and time plus an end time, all formatted in the organization's time zone, in
 * a layout inflated at construction. It adds a "+N" badge when the range crosses days. The
 * organization user comes from the nearest DI container and is resolved when show is called.
 */
package com.pelvivio.link.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.link.R
import commonmodules.biz.user.model.IActiveUserForOrg
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class CrossDayTimeRangeView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet), DIAware {
    override val di: DI by closestDI()

    init {
        inflate(context, R.layout.cross_day_time_range_layout, this)
    }

    fun show(startDateTime: Long, endDateTime: Long) {
        // Resolved lazily on first access, so the DI binding is looked up on each show call, not
        // when the view is inflated.
        val org: IActiveUserForOrg by di.instance()
        val orgTimeZone = org.orgTimeZone
        val dateHelper = DateHelper(orgTimeZone)
        val startTime = dateHelper.orgDateStringFromTimestamp(startDateTime, "h:mm a")
        val startDate = dateHelper.orgDateStringFromTimestamp(startDateTime, "EEE, MMM d, yyyy")
        val endTime = dateHelper.orgDateStringFromTimestamp(endDateTime, "h:mm a")
        // This one count feeds both the "+N" text and the visibility of its container.
        val crossDays = dateHelper.crossDays(startDateTime, endDateTime)

        findViewById<TextView>(R.id.cross_days_time_tv)?.let {
            // Only the start carries a date; the end shows its time alone, and the badge tells how
            // many days later it falls.
            it.text = "$startDate $startTime - $endTime"
        }

        findViewById<TextView>(R.id.cross_days_plus_tv)?.let {
            it.text = "+$crossDays"
        }

        findViewById<LinearLayout>(R.id.cross_days_layout)?.let {
            // A count of 0 or less hides the badge container; for example, 1 shows "+1".
            it.visibility = if (crossDays > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
