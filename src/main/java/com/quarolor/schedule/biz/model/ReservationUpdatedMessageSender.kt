/*
 * Broadcasts a bare intent carrying only ACTION through the given activity, for the matching
 * receiver.
 */
package com.quarolor.schedule.biz.model

import android.app.Activity
import android.content.Intent

object ReservationUpdatedMessageSender {

    const val ACTION = "reservation_updated"

    fun send(activity: Activity) {
        val intent = Intent()
        intent.action = ACTION
        activity.sendBroadcast(intent)
    }
}
