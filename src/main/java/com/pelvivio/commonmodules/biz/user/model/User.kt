/*
 * Holds the signed-in account, built from a stored token and a key-value preferences store. `from`
 * rebuilds a User from the persisted token, and `save` writes the token, access token and refresh
 * token. Afterwards the access and refresh tokens are read back from preferences rather than from
 * the token object. The membership list lives only in memory. `signOut` sends a logout request on
 * a background coroutine, then clears the stored credentials and user info before calling the
 * completion.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.login.data.network.ILogoutService
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.commonmodules.ui.CommonApplication
import com.pelvivio.link.biz.user.data.entity.MembershipEntity
import com.pelvivio.link.biz.user.model.IActiveUserForNetwork
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class User : IUser, IActiveUserForNetwork, IActiveUserForActiveLink {

    private val preferences: ItemSharedPreferences
    private val token: TokenEntity

    /**
     * Never persisted and null until saveMembership is called, so a User freshly built by `from`
     * reports non-membership.
     */
    private var memberships: List<MembershipEntity>? = null

    constructor(preferences: ItemSharedPreferences, token: TokenEntity) {
        this.preferences = preferences
        this.token = token
    }

    override fun customerId(): Int {
        return token.customerId
    }

    /**
     * Null and an empty list both count as not a membership customer.
     */
    override fun isMembershipCustomer(): Boolean {
        //判断是否是membership用户
        return if (memberships.isNullOrEmpty()) false else true
    }

    override val userInfo: CustomerInfoEntity? get() {
        return preferences.getItem(KEY_USER_INFO, CustomerInfoEntity::class.java)
    }

    override fun saveUserInfo(userInfo: CustomerInfoEntity) {
        preferences.saveItem(KEY_USER_INFO, userInfo)
    }

    override fun saveMembership(memberships: List<MembershipEntity>?) {
        this.memberships = memberships
    }

    override fun saveLastSelectedTabId(tabId: BottomTabId) {
        preferences.saveItem(KEY_LAST_SELECTED_TAB_ID, tabId.value)
    }

    /**
     * When no tab id has been stored, -1 is passed to BottomTabId.from, which decides the fallback
     * tab.
     */
    override fun getLastSelectedTabId(): BottomTabId {
        return BottomTabId.from(
            preferences.getItem(
                KEY_LAST_SELECTED_TAB_ID,
                Int::class.javaObjectType
            ) ?: -1
        )
    }

    override val role: ActiveRole get() {
        return if (token.isGuest) ActiveRole.GUEST else ActiveRole.MEMBER
    }

    override fun signOut(completion: () -> Unit) {
        // 网络请求-退出当前账号登录
        GlobalScope.launch {
            val application = CommonApplication.application
            // Throws if CommonApplication.application has not been set.
            val di: DI by closestDI(application!!.baseContext)
            val service: ILogoutService by di.instance()

            try {
                val entity = service.logoutUser()
                CommonResultHandler.handler?.handleResult(entity)
                handleSuccess(entity)
            } catch (e: Throwable) {
                // A failed logout is only reported here and does not stop the local clearing
                // below.
                checkTokenExpired(handleException(e))
            }

            // The last selected tab id is not cleared, so it survives sign-out.
            preferences.clear(KEY_TOKEN)
            preferences.clear(KEY_ACCESS_TOKEN)
            preferences.clear(KEY_REFRESH_TOKEN)
            preferences.clear(KEY_USER_INFO)
            completion.invoke()
        }

    }

    override fun save() {
        preferences.saveItem(KEY_TOKEN, token)
        preferences.saveItem(KEY_ACCESS_TOKEN, token.accessToken)
        // The refresh token is written only when none is stored yet, so a later save keeps the
        // stored one instead of the token's new value.
        if (refreshToken().isEmpty()) {
            preferences.saveItem(KEY_REFRESH_TOKEN, token.refreshToken)
        }
    }

    /**
     * For example, a stored access token "abc" gives "Bearer abc".
     */
    override fun authToken(): String {
        return "Bearer ${accessToken()}"
    }

    /**
     * Read from preferences, so this reflects whatever `save` last wrote rather than the token
     * field.
     */
    private fun accessToken(): String {
        return preferences.getItem(KEY_ACCESS_TOKEN, String::class.java) ?: ""
    }

    override fun refreshToken(): String {
        return preferences.getItem(KEY_REFRESH_TOKEN, String::class.java) ?: ""
    }

    override fun organizationId(): Int {
        return token.organization
    }


    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"

        private const val KEY_USER_INFO = "user_info"
        private const val KEY_LAST_SELECTED_TAB_ID = "last_selected_tab_id"

        /**
         * Returns null when no token has been saved, which means no signed-in user.
         */
        fun from(preferences: ItemSharedPreferences): User? {
            val token = preferences.getItem(KEY_TOKEN, TokenEntity::class.java)
            return if (token == null) null else User(preferences, token)
        }
    }
}
