/*
 * Shows or hides the fragment's progress bar according to the Boolean it receives.
 */
package com.pelvivio.link.ui.schedule

import android.widget.ProgressBar
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R

internal class ShowScheduleListProgressListener(private val scheduleFragment: ScheduleFragment) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        if (show) {
            // requireView and requireActivity throw when the fragment has no view or is detached,
            // so this must run while the view exists.
            scheduleFragment.requireView().findViewById<ProgressBar>(R.id.progressBar)?.showProgress(scheduleFragment.requireActivity())
        } else {
            scheduleFragment.requireView().findViewById<ProgressBar>(R.id.progressBar)?.hideProgress(scheduleFragment.requireActivity())
        }
    }
}
