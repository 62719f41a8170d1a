/*
 * Supplies the home activity with three things: an unread notification count, a version upgrade
 * check, and the last selected bottom tab, which is only remembered when the user's role grants
 * permission. The count is fetched again each time loadNotificationUnreadCountEvent is set, and
 * only while loadNotificationUnreadCountResult has an active observer. Saving tabs and showing the
 * version alert are handed straight to the injected user and version helpers.
 */
package com.pelvivio.link.ui.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.pelvivio.commonmodules.biz.network.RuleEntity
import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.model.BottomTabId
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.quarolor.notifactions.biz.model.INotificationsManager
import commonmodules.biz.network.Result

class MainActivityViewModel(
    internal val notificationManager: INotificationsManager,
    private val app: IActiveUserForActiveLink,
    private val versionHelper: VersionHelper
) : ViewModel() {

    /**
     * The value carries nothing. Setting it, with null, is the trigger, and each set starts a new
     * fetch through switchMap.
     */
    val loadNotificationUnreadCountEvent = MutableLiveData<Void>()

    val loadNotificationUnreadCountResult: LiveData<Result<Int>> =
        loadNotificationUnreadCountEvent.switchMap {
            liveData {
                emit(notificationManager.getNotificationsUnreadCount())
            }
        }

    /**
     * The liveData builder runs the check once, when this result first gains an active observer.
     */
    val checkVersionResult: LiveData<Result<RuleEntity>> =
        liveData { emit(versionHelper.checkVersionUpgrade()) }

    fun saveLastSelectedTabId(id: BottomTabId) {
        app.saveLastSelectedTabId(id)
    }

    fun getLastSelectedTabId(): BottomTabId {
        // Returns UNKNOWN when REMEMBER_LAST_SELECT_TAB is not granted, so no saved tab is
        // restored.
        return if (showAutoSelectLastSelectedTab()) app.getLastSelectedTabId()
        else
            BottomTabId.UNKNOWN
    }

    fun showAutoSelectLastSelectedTab(): Boolean {
        return ActivePermission.REMEMBER_LAST_SELECT_TAB.isGranted(app.role)
    }

    fun canShowNotifications(): Boolean {
        return ActivePermission.SHOW_NOTIFICATION.isGranted(app.role)
    }

    fun showAlert(context: Context, rule: RuleEntity) {
        versionHelper.alertByRule(context, rule)
    }
}
