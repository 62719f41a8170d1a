/*
 * Gives the avatar area the customer info and decides where an avatar tap leads. Both results
 * depend on the active user's role and the permission check.
 */
package com.pelvivio.commonmodules.biz.user.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import commonmodules.biz.network.Result
import commonmodules.biz.user.model.AccountManager

class UserAvatarViewModel(
    private val userManager: IUserManager,
    private val manager: AccountManager,
    private val userForActiveLink: IActiveUserForActiveLink,
) :
    ViewModel() {

    /**
     * A cached value is emitted and the network is skipped. Otherwise the info is fetched,
     * emitted, then cached. On error nothing is emitted, so observers receive no value.
     */
    val userInfo: LiveData<CustomerInfoEntity> = liveData {
        userForActiveLink.userInfo
            ?.let {
                // 本地缓存有，直接返回
                emit(it)
                return@liveData
            }

        val result = manager.getCustomerInfo()
        when (result) {
            is Result.Success -> {
                emit(result.data)
                userForActiveLink.saveUserInfo(result.data)
            }
            is Result.Error ->
                return@liveData
        }
    }

    val userAvatarNext: UserAvatarNext
        get() = if (isShowCustomerAvatar()) UserAvatarNext.MyAccount else UserAvatarNext.Login

    fun signOut() {
        userManager.signOutLoginUser()
    }

    /**
     * With no logged-in user or no role the result is false, which leads to Login.
     */
    private fun isShowCustomerAvatar(): Boolean {
        val user = userManager.loginUser
        val role = user?.role
        return if (role == null) {
            false
        } else {
            ActivePermission.SHOW_CUSTOMER_AVATAR.isGranted(role)
        }
    }
}
