/*
 * Turns a received push message into a system notification. handleNotification parses the message
 * into an ALNotificationEntity, builds a Notification from it and posts it. A message with no body
 * or no type produces no notification. Before building, the default channel is created on Android
 * O and later. The tap action opens either the notification detail screen or the activity detail
 * screen, depending on the entity's type.
 */
package com.pelvivio.link.biz.fcm.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.pelvivio.commonmodules.ui.CommonApplication
import com.pelvivio.link.R
import com.pelvivio.link.biz.fcm.data.ALNotificationEntity
import com.pelvivio.link.biz.fcm.data.ALNotificationType
import com.pelvivio.link.ui.notification.detail.NotificationDetailActivity
import com.pelvivio.link.ui.schedule.activityDetail.ActivityDetailActivity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.model.ScheduleSharedProvider
import com.google.firebase.messaging.RemoteMessage

class ALNotificationHelper(private val context: Context) {

    fun handleNotification(remoteMessage: RemoteMessage) {
        val notificationEntity = ALNotificationEntity(remoteMessage)
        val notification = createNotification(notificationEntity)
        sendNotification(notification)
    }

    private fun createNotification(notificationEntity: ALNotificationEntity): Notification? {
        // The body is the only text shown and the type chooses the tap target, so if either is
        // null the message is dropped.
        if (notificationEntity.body == null || notificationEntity.type == null) {
            return null
        }
        // On Android O and later the channel must exist before posting. The builder below refers
        // to it by the same string resource id.
        createDefaultNotificationChannel()
        val defaultNotificationBuilder = getDefaultNotificationBuilder(notificationEntity)
        createPendingIntent(notificationEntity)?.let {
            defaultNotificationBuilder.setContentIntent(it)
        }
        return defaultNotificationBuilder.build()
    }

    private fun sendNotification(notification: Notification?) {
        notification?.let {
            val notificationCompat = NotificationManagerCompat.from(context)
            // Every notification is posted with id 0, so a new one replaces any earlier one still
            // shown instead of stacking.
            notificationCompat.notify(0, it)
        }
    }

    private fun getDefaultNotificationBuilder(notificationEntity: ALNotificationEntity): NotificationCompat.Builder {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        return NotificationCompat.Builder(context, context.getString(R.string.notification_channel_default_id))
            .setContentText(notificationEntity.body)
            .setSmallIcon(R.drawable.logo_login)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_MAX)
    }

    private fun createPendingIntent(notificationEntity: ALNotificationEntity): PendingIntent? {
        return when (notificationEntity.type) {
            ALNotificationType.TYPE_NOTIFICATION_DETAIL -> createNotificationDetailIntent(notificationEntity)
            ALNotificationType.TYPE_ACTIVITY_DETAIL -> createActivityDetailIntent(notificationEntity)
            else -> null
        }
    }

    private fun createNotificationDetailIntent(notificationEntity: ALNotificationEntity): PendingIntent? {
        val intent: Intent = Intent(context, NotificationDetailActivity::class.java).apply {
            putExtra(KEY_DEFAULT_NOTIFICATION, true)
            // toInt keeps only the low 32 bits of a larger id. The value is null when the payload
            // had no parseable notification_id.
            putExtra(KEY_NOTIFICATION_ID, notificationEntity.notificationId?.toInt())
            putExtra("UNREAD_NOTIFICATION_KEY", false)
        }
        val stackBuilder = TaskStackBuilder.create(context)
        // If the main activity is running, the screen opens by itself. Otherwise TaskStackBuilder
        // adds its declared parent screens, so Back leads into the app. Request code 0 with
        // FLAG_UPDATE_CURRENT makes each new PendingIntent update the extras of the previous one.
        return if (CommonApplication.mainActivityIsRunning) {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            stackBuilder.addNextIntentWithParentStack(intent)
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun createActivityDetailIntent(notificationEntity: ALNotificationEntity): PendingIntent? {
        // This is false when there is no family member manager, so the selected custom id becomes
        // -1 rather than 0.
        val enableFamilyReserve =
            ScheduleSharedProvider.getFamilyMemberManager()?.isEnableFamilyMemberReserve() ?: false
        val intent: Intent = Intent(context, ActivityDetailActivity::class.java).apply {
            putExtra(KEY_DEFAULT_NOTIFICATION, true)
            putExtra(ActivityDetailActivity.KEY_SCHEDULE_ENTITY,
                ScheduleEntity((notificationEntity.activityDateId ?: 0).toInt()))
            putExtra(ActivityDetailActivity.KEY_SELECTED_CUSTOM_ID, if (enableFamilyReserve) 0 else -1)
        }
        val stackBuilder = TaskStackBuilder.create(context)
        // The launch choice is the same as for the notification detail screen.
        return if (CommonApplication.mainActivityIsRunning) {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            stackBuilder.addNextIntentWithParentStack(intent)
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun createDefaultNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name: CharSequence = context.getString(R.string.notification_channel_default_name)
            val id = context.getString(R.string.notification_channel_default_id)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance)
            // Importance is raised from default to high before the channel is registered. A
            // channel that already exists keeps the importance it was first created with.
            channel.importance = NotificationManager.IMPORTANCE_HIGH
            val notificationManager: NotificationManager? =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager?.createNotificationChannel(channel)
        }
    }

    companion object {
        const val KEY_DEFAULT_NOTIFICATION = "com.pelvivio.links.notification.DEFAULT"
        const val KEY_NOTIFICATION_ID = "notification_id"
    }
}
