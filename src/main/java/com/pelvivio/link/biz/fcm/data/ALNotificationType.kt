/*
 * These are the two screens that tapping a pushed notification can open.
 */
package com.pelvivio.link.biz.fcm.data

enum class ALNotificationType {
    TYPE_NOTIFICATION_DETAIL,
    TYPE_ACTIVITY_DETAIL
}
