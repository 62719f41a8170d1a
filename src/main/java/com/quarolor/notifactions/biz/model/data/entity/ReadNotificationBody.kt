/*
 * Read-request payload; Gson writes each field under its snake_case JSON key, such as customer_id.
 */
package com.quarolor.notifactions.biz.model.data.entity

import com.google.gson.annotations.SerializedName

data class ReadNotificationBody(
    @SerializedName("customer_id")
    val customerId: Int,
    @SerializedName("all_read")
    val allRead: Boolean,
    @SerializedName("notification_id")
    val notificationId: Long
)
