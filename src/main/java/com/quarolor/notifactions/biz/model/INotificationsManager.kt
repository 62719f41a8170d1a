package com.quarolor.notifactions.biz.model

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity
import com.quarolor.notifactions.biz.model.data.entity.NotificationMessageEntity
import commonmodules.biz.network.Result

/**
 * Notification queries and read-state changes. Every call suspends and returns a Result;
 * getNotificationList pages by current and size.
 */
interface INotificationsManager {
    /**
     * 通知列表
     */
    suspend fun getNotificationList(current: Int, size: Int): Result<RecordsEntity<NotificationEntity>>

    /**
     * 通知未读数量
     */
    suspend fun getNotificationsUnreadCount(): Result<Int>

    /**
     * 通知详情
     */
    suspend fun getNotificationDetail(notificationId: Int): Result<NotificationMessageEntity>

    /**
     * 阅读通知
     */
    suspend fun readNotification(notificationId: Int): Result<Int>

    /**
     * 全部已读
     */
    suspend fun readAllNotifications(): Result<Int>

}
