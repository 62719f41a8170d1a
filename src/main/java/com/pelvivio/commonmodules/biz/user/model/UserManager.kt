/*
 * Tracks the signed-in user, remembers a current center per organization and user, and picks the
 * page the app opens on. showAppStartPageType first makes sure an organization is selected, either
 * by asking for SELECT_ORG or by selecting the configured fixed one. It then restores a saved user
 * and returns LOGIN, SELECT_CENTER or HOME depending on whether a user and a stored center exist.
 * Signing in and signing out register and unregister the device token for push notifications, but
 * only for roles granted SHOW_NOTIFICATION.
 */
package com.pelvivio.commonmodules.biz.user.model

import android.content.Context

import com.pelvivio.commonmodules.BuildConfig
import com.pelvivio.commonmodules.biz.fcm.model.IFCMManager
import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.setting.org.model.IOrgConfigureImpl
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType.HOME
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType.LOGIN
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType.SELECT_CENTER
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType.SELECT_ORG
import com.pelvivio.commonmodules.ui.login.LoginSessionMessageSender
import com.google.gson.JsonSyntaxException

import commonmodules.biz.network.Result

class UserManager(
    private val selectOrgManager: ISelectOrgManager,
    private val preferences: ItemSharedPreferences,
    private val fcmManager: IFCMManager
) : IUserManager {

    /**
     * The same prefix must be used for both registerDeviceToken and unregisterDeviceToken, or the
     * token is unregistered under a different name than it was registered under.
     */
    private val mobileServiceAcapFcmPrefix = "ACAP_"
    private var currentUser: User? = null

    override var currentCenter: CenterEntity?
        set(center) {
            // Assigning null leaves the stored center untouched; use clear() to remove it.
            center?.let { preferences.saveItem(getCurrentCenterKey(), it) }
        }
        get() {
            val json = preferences.preferences.getString(getCurrentCenterKey(), "")
            return try {
                preferences.gson.fromJson(json, CenterEntity::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

    // Empty key when no user is logged in or no organization is selected
    private fun getCurrentCenterKey(): String {
        var key = ""
        // For example, org id 3, code AB and customer 42 give current_center_3_AB_42, so each user
        // in each organization keeps a separate center.
        currentUser?.let { user ->
            selectOrgManager.selectOrg?.let { selectOrg ->
                key = "$KEY_CURRENT_CENTER${selectOrg.id}_${selectOrg.code}_${user.customerId()}"
            }
        }
        return key
    }

    override fun clear() {
        // This does nothing once currentUser is null, so it must run before handleUserSignOut
        // drops the user.
        currentUser?.let {
            preferences.clear(getCurrentCenterKey())
        }
    }

    override suspend fun showAppStartPageType(context: Context): Result<AppStartPageType> {
        if (selectOrgManager.selectOrg != null) {
            // Restores the saved user after a process restart. Without this, loginUser would
            // be null and the user would land on LOGIN.
            preLoadSavedLoginUser()
            if (loginUser == null) {
                return Result.Success(LOGIN)
            }
            return Result.Success(showLoginSuccessPageType())
        }

        val orgConfigure = IOrgConfigureImpl(context)
        if (orgConfigure.isShowAgencyListPage()) {
            return Result.Success(SELECT_ORG)
        }

        when (val result = selectOrgManager.selectFixedOrg(orgConfigure.agencyId(), orgConfigure.isCA())) {
            is Result.Success -> {
                // After a successful fixed selection, the method calls itself to run again with
                // that organization; a failed selection falls back to LOGIN rather than returning
                // an error.
                return showAppStartPageType(context)
            }
            is Result.Error -> {
                return Result.Success(LOGIN)
            }
        }
    }

    override fun showLoginSuccessPageType(): AppStartPageType {
        return if (currentCenter == null) {
            SELECT_CENTER
        } else {
            HOME
        }
    }

    private fun preLoadSavedLoginUser() {
        if (currentUser == null) {
            currentUser = User.from(preferences)
        }
    }

    override fun handleUserSignOut() {
        // This is the same permission check used in registerPushNotification, so only users who
        // were registered are unregistered.
        if (currentUser?.let {
                ActivePermission.SHOW_NOTIFICATION.isGranted(
                    it.role
                )
            } == true
        ) {
            selectOrgManager.selectOrg?.code?.let {
                fcmManager.unregisterDeviceToken(mobileServiceAcapFcmPrefix + it)
            }
        }
        // The user is dropped even when unregistering is skipped, so loginUser reads null
        // afterwards.
        currentUser = null
    }

    override fun signInLoginUser(token: TokenEntity) {
        // This replaces any previous user without signing it out or unregistering its token.
        currentUser = User(preferences, token)
        currentUser?.save()
        currentUser?.let {
            registerPushNotification(it)
        }
        LoginSessionMessageSender.sendActive()
    }

    private fun registerPushNotification(user: User) {
        if (ActivePermission.SHOW_NOTIFICATION.isGranted(user.role)) {
            selectOrgManager.selectOrg?.code?.let { code ->
                fcmManager.registerDeviceToken(
                    mobileServiceAcapFcmPrefix + code,
                    BuildConfig.VERSION_NAME,
                    user.customerId().toString()
                )
            }
        }
    }

    override val loginUser: User?
        get() {
            return currentUser
        }

    override fun signOutLoginUser() {
        // With no user loaded nothing happens; otherwise handleUserSignOut is passed as the
        // callback to the user's signOut.
        loginUser?.signOut {
            handleUserSignOut()
        }
    }

    companion object {
        private const val KEY_CURRENT_CENTER = "current_center_"
    }
}
