/*
 * Reads the push message's data payload into typed fields, all in the constructor. The two ids go
 * through toLongOrNull, so a missing or non-numeric value becomes null. The type is worked out
 * last, because it depends on both ids already being set.
 */
package com.pelvivio.link.biz.fcm.data

import android.util.Log

import com.google.firebase.messaging.RemoteMessage

class ALNotificationEntity(remoteMessage: RemoteMessage) {

    private val keyNotificationId = "notification_id"
    private val keyActivityDateId = "activity_date_id"
    private val keyNotificationBody = "body"

    var notificationId: Long?
    var activityDateId: Long?
    var type: ALNotificationType?
    var body: String?

    init {
        Log.d("remote notifications", remoteMessage.data.toString())
        notificationId = remoteMessage.data[keyNotificationId]?.toLongOrNull()
        activityDateId = remoteMessage.data[keyActivityDateId]?.toLongOrNull()
        body = remoteMessage.data[keyNotificationBody]
        type = getNotificationType(notificationId, activityDateId)
    }

    // An activity date id of 0 marks a plain notification; any other value (or none) opens the activity.
    private fun getNotificationType(notificationId: Long?, activityDateId: Long?): ALNotificationType? {
        return when {
            // A type is missing only when both ids are absent or unparseable, and then the helper
            // shows nothing.
            notificationId == null && activityDateId == null -> null
            activityDateId == 0L -> ALNotificationType.TYPE_NOTIFICATION_DETAIL
            else -> ALNotificationType.TYPE_ACTIVITY_DETAIL
        }
    }
}
