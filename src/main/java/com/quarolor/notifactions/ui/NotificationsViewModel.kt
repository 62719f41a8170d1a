package com.quarolor.notifactions.ui

import androidx.lifecycle.ViewModel

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.notifactions.biz.model.INotificationsManager

/**
 * View model of the notification list, as the notifications module binds it.
 */
class NotificationsViewModel(
    private val userManager: IActiveUserForActiveLink,
    private val manager: INotificationsManager
) : ViewModel()
