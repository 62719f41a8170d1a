/*
 * Receives push messages and hands each one with a non-empty data payload to a new
 * ALNotificationHelper to display. Messages without data are ignored, and a refreshed token is
 * neither stored nor sent.
 */
package com.pelvivio.link.biz.fcm.service

import com.pelvivio.link.biz.fcm.model.ALNotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ALFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            handleNotification(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
    }

    private fun handleNotification(remoteMessage: RemoteMessage) {
        val notificationHelper = ALNotificationHelper(this)
        notificationHelper.handleNotification(remoteMessage)
    }
}
