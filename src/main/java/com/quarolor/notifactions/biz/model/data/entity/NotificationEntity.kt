package com.quarolor.notifactions.biz.model.data.entity

/**
 * 通知实体
 * */
data class NotificationEntity(
    val id: Int,
    val notificationId: Int,
    val activityDateId: Int,
    val subject: String,
    val content: String,
    val sendDate: Long,
    var isRead: Boolean
)
