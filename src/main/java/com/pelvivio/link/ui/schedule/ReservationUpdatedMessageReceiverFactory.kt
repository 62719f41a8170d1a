/*
 * Each call creates a new receiver whose callback ignores both of its arguments and just reloads
 * the fragment's schedules.
 */
package com.pelvivio.link.ui.schedule

import com.quarolor.schedule.biz.model.ReservationUpdatedMessageReceiver

internal class ReservationUpdatedMessageReceiverFactory(val scheduleFragment: ScheduleFragment)
    : () -> ReservationUpdatedMessageReceiver {
    override fun invoke(): ReservationUpdatedMessageReceiver
            = ReservationUpdatedMessageReceiver(onReceive = { _, _ ->
        scheduleFragment.loadSchedules()
    })
}
