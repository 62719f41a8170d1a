/*
 * Detail of one notification; every field except id may be null.
 */
package com.quarolor.notifactions.biz.model.data.entity

data class NotificationMessageEntity(
    val id: Int,
    val subject: String?,
    val content: String?,
    val htmlContent: String?,
    val sendDate: Long?
)
