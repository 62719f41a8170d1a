/*
 * Loads one notification's detail each time a (notificationId, isRead) pair reaches loadEvent,
 * first marking unread ones read through the manager; a successful read's data is posted to
 * readEvent and re-emitted through readResult.
 */
package com.quarolor.notifactions.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.quarolor.notifactions.biz.model.INotificationsManager
import com.quarolor.notifactions.biz.model.data.entity.NotificationMessageEntity

import commonmodules.biz.network.Result

class NotificationDetailViewModel(private val manager: INotificationsManager) : ViewModel() {
    /**
     * first is the notification id, second whether it is already read.
     */
    val loadEvent = MutableLiveData<Pair<Int, Boolean>>()
    val loadResult: LiveData<Result<NotificationMessageEntity>> =
        loadEvent.switchMap {
            liveData {
                val notificationId = it.first
                val isRead = it.second
                // A failed read is dropped silently and the detail still loads.
                if (!isRead) {
                    //如果是未读的通知需要同时发送readEvent,将存进一条阅读事件
                    val readNotificationResult = manager.readNotification(notificationId)
                    if (readNotificationResult is Result.Success) {
                        readEvent.postValue(readNotificationResult.data)
                    }
                }
                emit(manager.getNotificationDetail(notificationId))
            }
        }

    /**
     * Only touched from loadResult's lambda, which runs after construction.
     */
    private val readEvent = MutableLiveData<Int>()
    val readResult = readEvent.switchMap {
        liveData {
            emit(it)
        }
    }
}
