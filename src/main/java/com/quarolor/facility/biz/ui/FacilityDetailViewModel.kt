/*
 * Loads one facility's detail and sends favorite and unfavorite requests, each started by setting
 * its event LiveData. Each event is switch-mapped into a coroutine liveData block that runs the
 * call and emits its Result. A successful detail load creates favoriteAbility, so favorite and
 * unfavorite events must fire only after that load has succeeded. Any favorite action sets a flag
 * that homeNeedRefresh reports.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.quarolor.facility.biz.data.entity.FacilityDetailEntity
import com.quarolor.facility.biz.data.network.IFacilityService
import com.quarolor.facility.biz.model.IFacilityListItem
import com.quarolor.facility.biz.model.IFavoriteAbilityImplFacility

import commonmodules.biz.network.Result

class FacilityDetailViewModel(
    val listItem: IFacilityListItem,
    val service: IFacilityService,
    private val userManager: IUserManager
) : ViewModel() {

    /**
     * Assigned only when a detail load succeeds; reading it earlier throws because it is lateinit.
     */
    private lateinit var favoriteAbility: IFavoriteAbilityImplFacility

    /**
     * Becomes true once any favorite or unfavorite request starts, and nothing here sets it back
     * to false.
     */
    private var isRequireHomeRefresh = false

    fun homeNeedRefresh() = isRequireHomeRefresh

    val loadDetailEvent = MutableLiveData<Void>()
    /**
     * Each new value on loadDetailEvent, even null, runs the fetch again, and switchMap drops the
     * previous result source.
     */
    val loadDetailResult = loadDetailEvent.switchMap {
        liveData {
            val result = listItem.getDetail()
            if (result is Result.Success<FacilityDetailEntity>) {
                // Initialize favorite ability
                result.data.run {
                    favoriteAbility = IFavoriteAbilityImplFacility(id, favoriteId, service)
                    emit(Result.Success(FacilityDetailViewObject(result.data)))
                }
            } else if (result is Result.Error) {
                emit(Result.Error(result.error))
            }
        }
    }

    val favoriteEvent = MutableLiveData<Void>()
    val favoriteResult = favoriteEvent.switchMap {
        liveData {
            // The flag is set before the request runs, so it stays true even if the call fails.
            isRequireHomeRefresh = true
            emit(favoriteAbility.favorite())
        }
    }

    val unfavoriteEvent = MutableLiveData<Void>()
    val unfavoriteResult = unfavoriteEvent.switchMap {
        liveData {
            isRequireHomeRefresh = true
            emit(favoriteAbility.unFavorite())
        }
    }

    fun isFavoriteShown(): Boolean {
        // With no logged-in user or no role, the favorite control is hidden.
        val role = userManager.loginUser?.role ?: return false
        return ActivePermission.SHOW_FAVORITE.isGranted(role)
    }
}
