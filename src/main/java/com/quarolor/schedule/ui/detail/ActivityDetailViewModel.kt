/*
 * Holds the state behind an activity detail screen: it loads the activity's detail for a chosen
 * customer, toggles favorites, and decides whether the alert and reserve controls are shown.
 * Callers trigger work through loadDetail or by posting to the favorite events, and switchMap
 * turns each trigger into a coroutine-backed LiveData that calls the detail or favorite layer. A
 * successful load sets favoriteAbility, familyMemberList and lastActivityDetailEntity, which the
 * visibility checks read afterwards. isFavorite and the favorite events need favoriteAbility, so
 * they must wait until a load has succeeded, because lateinit throws before then.
 */
package com.quarolor.schedule.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.biz.schedule.model.IActivityListItem
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.IScrollItemImplFamilyMemberEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.ScheduleSharedProvider
import com.quarolor.schedule.biz.model.favorite.IFavoriteAbilityImplActivity
import com.quarolor.schedule.ui.SelectFamilyMember

import commonmodules.biz.network.Result
import commonmodules.biz.utils.IFavoriteAbility

class ActivityDetailViewModel(private val listItem: IActivityListItem, private val service: IScheduleService, private val userManager: IUserManager, private val supportFamilyMember: Boolean = false) : ViewModel() {
    private lateinit var favoriteAbility: IFavoriteAbility
    private var isRequireHomeRefresh = false
    private var lastActivityDetailEntity: ActivityDetailEntity? = null

    var selectedCustomerId : Int? = null

    //region Load
    private val loadDetailEvent = MutableLiveData<Int?>()

    val loadDetailResult: LiveData<Result<ActivityDetailEntity>> = loadDetailEvent.switchMap {
        liveData {
            // A null event value falls back to the logged-in user's customer id, or to 0 when no
            // user is logged in.
            val result = listItem.getDetail(it ?: getCustomerId())
            if(result is Result.Success) {
                val data = result.data
                favoriteAbility = IFavoriteAbilityImplActivity(data.id, data.favoriteId, service)
                familyMemberList = data.eligibleMembers?.map { IScrollItemImplFamilyMemberEntity(it) } ?: listOf()

                //如果本地记住的选人是错误的
                selectedCustomerId?.let { setMemberSelected(it) }

                // A remembered selection that is not among the eligible members is reset to 0. For
                // example, selectedCustomerId 7 with members [3, 5] becomes 0, and isReservedShown
                // then hides reserve while family-member mode is on.
                if(selectedCustomerId != null && !isSelectedCustomerEligible()) {
                    selectedCustomerId = 0
                }

                lastActivityDetailEntity = data
                emit(Result.Success(data))
            } else if(result is Result.Error) {
                emit(Result.Error(result.error))
            }
        }
    }

    private fun isSelectedCustomerEligible() : Boolean {
        return familyMemberList.any { fm -> fm.id() == selectedCustomerId }
    }

    /**
     * Both conditions must hold: the constructor flag and the shared manager's setting. A null
     * manager counts as disabled.
     */
    fun isFamilyMemberEnable() : Boolean {
        return supportFamilyMember && ScheduleSharedProvider.getFamilyMemberManager()?.isEnableFamilyMemberReserve() == true
    }

    /**
     * Joins the messages with newlines, choosing eligibleMessages in family-member mode and
     * unqualifiedMessages otherwise. It gives "" before any load or when the chosen list is null.
     */
    fun getAlertMessage() : String {
        return lastActivityDetailEntity?.let {
            return (if(isFamilyMemberEnable()) {
                it.eligibleMessages?.joinToString("\n")
            } else {
                it.unqualifiedMessages?.joinToString("\n")
            }) ?: ""
        } ?: ""
    }

    /**
     * In family-member mode the alert appears only when a message exists, the selection is 0 and
     * no member is eligible. Outside that mode, any non-empty message shows it.
     */
    fun isAlertMessageShown() : Boolean {
        return !isFamilyMemberEnable() && getAlertMessage().isNotEmpty() ||
                (isFamilyMemberEnable() && getAlertMessage().isNotEmpty() && selectedCustomerId == 0 && familyMemberList.isEmpty())
    }

    /**
     * The role must first grant SHOW_RESERVE. After that, reserve shows for a cannot-reserve
     * reason with no alert, or for eligibility. In family-member mode with selectedCustomerId
     * still null, null != 0 holds, so reserve shows.
     */
    fun isReservedShown() : Boolean {
        if(!isGrantedRole()) return false
        val alertMessage = getAlertMessage()
        val cannotReserve = hasCanNotReserveReason() && alertMessage.isEmpty()
        val eligible = (!isFamilyMemberEnable() && alertMessage.isEmpty()) || (isFamilyMemberEnable() && selectedCustomerId != 0)
        return cannotReserve || eligible
    }

    /**
     * Unchecks every member first, so at most one stays checked. An id that matches no member
     * leaves all of them unchecked.
     */
    fun setMemberSelected(customerId: Int) {
        familyMemberList.forEach { it.setChecked(false) }
        familyMemberList.firstOrNull { it.id() == customerId }?.setChecked(true)
    }

    private fun hasCanNotReserveReason() = !lastActivityDetailEntity?.cannotReserveReason.isNullOrEmpty()

    var familyMemberList: List<IScrollItemImplFamilyMemberEntity> = listOf()
    //endregion

    //region Detail
    fun loadDetail() {
        // Posts the current selection, possibly null, so the load targets it or falls back to the
        // login user.
        loadDetailEvent.postValue(selectedCustomerId)
    }
    //endregion

    //region Favorite
    val favoriteEvent = MutableLiveData<Void>()

    val favoriteResult: LiveData<Result<Unit>> = favoriteEvent.switchMap {
        liveData {
            // The refresh flag is set before the call, whether or not the request succeeds.
            isRequireHomeRefresh = true
            emit(favoriteAbility.favorite())
        }
    }

    val unfavoriteEvent = MutableLiveData<Void>()

    val unfavoriteResult: LiveData<Result<Unit>> = unfavoriteEvent.switchMap {
        liveData {
            isRequireHomeRefresh = true
            emit(favoriteAbility.unFavorite())
        }
    }

    fun homeNeedRefresh(): Boolean {
        return isRequireHomeRefresh
    }

    fun forceHomeNeedRefresh() {
        isRequireHomeRefresh = true
    }

    fun isFavorite(): Boolean {
        return favoriteAbility.isFavorite()
    }
    //endregion

    //region Permission
    private fun getRole() = userManager.loginUser?.role

    private fun isGrantedRole(): Boolean {
        // Gives false when no user is logged in or the user has no role.
        return getRole()?.let { ActivePermission.SHOW_RESERVE.isGranted(it) } ?: false
    }

    fun isFavoriteShown(): Boolean {
        return getRole()?.let { ActivePermission.SHOW_FAVORITE.isGranted(it) } ?: false
    }
    //endregion

    //region Family Member
    private fun getCustomerId() = userManager.loginUser?.customerId() ?: 0

    private fun getCustomerName() : String {
        val loginUser = userManager.loginUser
        return loginUser?.userInfo?.firstName ?: ""
    }

    fun getSelectFamilyMember() : SelectFamilyMember {
        val customerId = selectedCustomerId ?: getCustomerId()
        // Uses the first checked member other than the login user. Otherwise it takes the login
        // user's first name, or "" when that name is missing.
        val firstName = familyMemberList.firstOrNull { it.isChecked() && it.id() != getCustomerId() }?.name() ?: getCustomerName()
        return SelectFamilyMember(customerId, firstName)
    }
    //endregion

    fun getActivityDetailEntity(): ActivityDetailEntity? {
        return lastActivityDetailEntity
    }
}
