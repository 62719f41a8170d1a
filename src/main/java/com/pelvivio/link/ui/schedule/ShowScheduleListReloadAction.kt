/*
 * Each invocation just reloads the fragment's schedules and takes no arguments.
 */
package com.pelvivio.link.ui.schedule

internal class ShowScheduleListReloadAction(private val scheduleFragment: ScheduleFragment) : () -> Unit {
    override fun invoke() {
        scheduleFragment.loadSchedules()
    }
}
