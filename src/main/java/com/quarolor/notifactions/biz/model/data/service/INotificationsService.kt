/*
 * Retrofit endpoints for notifications: a paged list and unread count per user, marking
 * notifications read, and one notification's detail, each a suspend call returning ResultEntity.
 */
package com.quarolor.notifactions.biz.model.data.service

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity
import com.quarolor.notifactions.biz.model.data.entity.NotificationMessageEntity

import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface INotificationsService {
    /**
     * Paths starting with a slash resolve from the base URL's host root, while the others resolve
     * relative to the base URL.
     */
    companion object {
        // 通知列表
        const val PATH_NOTIFICATIONS_LIST = "/portal/notifications/{id}/list"

        // 通知未读数量
        const val PATH_NOTIFICATIONS_UNREAD_COUNT = "/portal/notifications/{id}/unreadcount"

        // 阅读通知
        const val PATH_NOTIFICATIONS_READ = "portal/notifications/read"

        // 获取通知详情
        const val PATH_NOTIFICATIONS_DETAIL = "portal/notifications/{id}"

        const val ID = "id"
    }

    /**
     * Pages start at current 1 with 20 records unless the caller overrides them.
     */
    @GET(PATH_NOTIFICATIONS_LIST)
    suspend fun getNotificationList(
        @Path(ID) userId: Int,
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 20
    ): ResultEntity<RecordsEntity<NotificationEntity>>

    @GET(PATH_NOTIFICATIONS_UNREAD_COUNT)
    suspend fun getNotificationUnreadCount(
        @Path(ID) customerId: Int
    ): ResultEntity<Int>

    /**
     * Customer, all-read flag and notification id travel as query parameters, not as a request
     * body.
     */
    @PUT(PATH_NOTIFICATIONS_READ)
    suspend fun readNotification(
        @Query("customer_id") customerId: Int,
        @Query("all_read") allRead: Boolean,
        @Query("notification_id") notificationId: Int
    ): ResultEntity<Int>

    @GET(PATH_NOTIFICATIONS_DETAIL)
    suspend fun getNotificationDetail(@Path(ID) notificationId: Int): ResultEntity<NotificationMessageEntity>
}
