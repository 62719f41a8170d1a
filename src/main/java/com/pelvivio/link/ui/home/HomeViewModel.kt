/*
 * Exposes account, membership and org data as LiveData for observers. userInfo and memberships
 * each run their fetch when first observed and emit only on success; userInfo also saves the
 * fetched info. Org loading starts when loadOrgIfNeeded posts an event, which switchMap turns into
 * a new fetch. The first successful org result is kept in orgEntity and emitted again on later
 * loads. The remaining methods pass sign-out and avatar decisions to the user manager.
 */
package com.pelvivio.link.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.biz.user.model.UserAvatarNext
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

import commonmodules.biz.network.Result
import commonmodules.biz.user.model.AccountManager
import commonmodules.biz.user.model.IActiveUserForOrg

import java.util.Calendar

class HomeViewModel(
    private val manager: AccountManager,
    private val userManager: IUserManager,
    internal val userForOrg: IActiveUserForOrg,
    private val userForActiveLink: IActiveUserForActiveLink,
    ) : ViewModel() {

    /**
     * Set only after a successful updateOrg; while non-null, later org loads emit it without
     * calling updateOrg.
     */
    internal var orgEntity:SelectOrgEntity? = null

    val userInfo: LiveData<CustomerInfoEntity> = liveData {
        val res = manager.getCustomerInfo()
        when (res) {
            is Result.Success -> {
                emit(res.data)
                userForActiveLink.saveUserInfo(res.data)
            }
            else -> {}
        }
    }

    val memberships: LiveData<List<MembershipEntity>> = liveData {
        when (val res = manager.getCustomerMemberships()) {
            is Result.Success -> emit(res.data.records ?: emptyList())
            else -> {}
        }
    }

    /**
     * Carries no payload; each posted value just restarts the org fetch in orgInfoResult.
     */
    private val loadOrgEvent= MutableLiveData<Void>()

    val orgInfoResult: LiveData<Result<SelectOrgEntity>> = loadOrgEvent.switchMap{
        liveData {
            userForOrg.fetchSystemSettings()
            // Reuse the already loaded org instead of fetching it again
            orgEntity?.let { emit(Result.Success(it));return@liveData }
            val res = userForOrg.updateOrg()
            if (res is Result.Success)
                orgEntity = res.data
            emit(res)
        }
    }

    val calendar = MutableLiveData<Calendar>()

    fun loadOrgIfNeeded() {
        // postValue may be called from any thread, and several posts made before the main thread
        // handles one collapse into a single fetch.
        loadOrgEvent.postValue(null)
    }

    fun orgName() = userForOrg.orgName

    fun getUserAvatarNext(): UserAvatarNext {
        return if (isCustomAvatarShown()) UserAvatarNext.MyAccount else UserAvatarNext.Login
    }

    fun signOut() {
        userManager.signOutLoginUser()
    }

    fun isCustomAvatarShown(): Boolean {
        // A missing login user or role counts as not granted.
        return userManager.loginUser?.role?.let { ActivePermission.SHOW_CUSTOMER_AVATAR.isGranted(it) } ?: false
    }
}
