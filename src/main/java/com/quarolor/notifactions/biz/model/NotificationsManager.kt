/*
 * Wraps each notification request on INotificationsService into a Result. Every method follows the
 * same path: it calls the service, handing over the active user's customerId in all but the detail
 * lookup. It then passes the raw entity to CommonResultHandler.handler if one is set, and converts
 * it with handleSuccess. Any Throwable along the way becomes a Result through handleException, and
 * checkTokenExpired runs on that failure before it is returned.
 */
package com.quarolor.notifactions.biz.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity
import com.quarolor.notifactions.biz.model.data.entity.NotificationMessageEntity
import com.quarolor.notifactions.biz.model.data.service.INotificationsService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class NotificationsManager(
    private val service: INotificationsService, private val userForActiveLink: IActiveUserForActiveLink
) : INotificationsManager {

    override suspend fun getNotificationDetail(notificationId: Int): Result<NotificationMessageEntity> = try {
        val entity = service.getNotificationDetail(notificationId)
        // The safe call skips this step when no handler is set, and the entity still goes on to
        // handleSuccess.
        CommonResultHandler.handler?.handleResult(entity)
        entity.handleSuccess()
    } catch (ex: Throwable) {
        // apply keeps the handleException result as the return value, so checkTokenExpired only
        // adds a side check on it.
        ex.handleException().apply { checkTokenExpired() }
    }


    override suspend fun readNotification(notificationId: Int): Result<Int> = try {
        // Passing false with the given id targets one notification, while readAllNotifications
        // sends true with 0 instead.
        val entity = service.readNotification(userForActiveLink.customerId(), false, notificationId)
        CommonResultHandler.handler?.handleResult(entity)
        entity.handleSuccess()
    } catch (ex: Throwable) {
        ex.handleException().apply { checkTokenExpired() }
    }

    override suspend fun readAllNotifications(): Result<Int> = try {
        val entity = service.readNotification(userForActiveLink.customerId(), true, 0)
        CommonResultHandler.handler?.handleResult(entity)
        entity.handleSuccess()
    } catch (ex: Throwable) {
        ex.handleException().apply { checkTokenExpired() }
    }

    override suspend fun getNotificationsUnreadCount(): Result<Int> = try {
        val entity = service.getNotificationUnreadCount(userForActiveLink.customerId())
        CommonResultHandler.handler?.handleResult(entity)
        entity.handleSuccess()
    } catch (ex: Throwable) {
        ex.handleException().apply { checkTokenExpired() }
    }

    /**
     * current and size go to the service unchanged, with no range check here.
     */
    override suspend fun getNotificationList(
        current: Int, size: Int
    ): Result<RecordsEntity<NotificationEntity>> = try {
        val entity = service.getNotificationList(userForActiveLink.customerId(), current, size)
        CommonResultHandler.handler?.handleResult(entity)
        entity.handleSuccess()
    } catch (ex: Throwable) {
        ex.handleException().apply {
            checkTokenExpired()
        }
    }
}
