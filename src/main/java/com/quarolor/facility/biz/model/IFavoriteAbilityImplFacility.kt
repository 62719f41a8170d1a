/*
 * Tracks whether one facility is favorited and toggles that state on the server. The nullable
 * favoriteId is the only mutable state: non-null means favorited. It is set from the id the server
 * returns in favorite() and cleared after a confirmed delete, so unFavorite() needs a prior
 * successful favorite() or an id passed to the constructor. Both calls pass responses through the
 * optional CommonResultHandler and map thrown errors to Result.Error with a token-expiry check.
 */
package com.quarolor.facility.biz.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.facility.biz.data.network.IFacilityService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess
import commonmodules.biz.utils.IFavoriteAbility

/**
 * 设施收藏能力实现
 **/
class IFavoriteAbilityImplFacility(
    private val facilityId: Int,
    private var favoriteId: Int? = null,
    private val service: IFacilityService
) : IFavoriteAbility {

    override fun isFavorite(): Boolean {
        return favoriteId != null
    }

    override suspend fun favorite(): Result<Unit> {
        val result = try {
            service.favoritesFacility(facilityId).run {
                CommonResultHandler.handler?.handleResult(this)
                handleSuccess(this)
            }
        } catch (e: Throwable) {
            handleException(e).also {
                it.checkTokenExpired()
            }
        }
        return when (result) {
            is Result.Success -> {
                // Keeps the server-assigned id, because unFavorite() needs it to delete this
                // favorite.
                favoriteId = result.data
                Result.Success(Unit)
            }
            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun unFavorite(): Result<Unit> {
        // The local copy shadows the property as non-null; with no id there is nothing to delete,
        // so it fails without a network call.
        val favoriteId = favoriteId ?: return Result.Error(Throwable("favoriteId not found!"))
        val result = try {
            service.deleteFavorites(listOf(favoriteId)).run {
                CommonResultHandler.handler?.handleResult(this)
                handleSuccess(this)
            }
        } catch (e: Throwable) {
            handleException(e).also {
                it.checkTokenExpired()
            }
        }
        return when (result) {
            is Result.Success -> {
                // A successful reply whose data is false still counts as failure, and the stored
                // id is kept so a retry can reuse it.
                return if (result.data) {
                    this.favoriteId = null
                    Result.Success(Unit)
                } else {
                    Result.Error(Throwable("unfavorite result is not true!"))
                }
            }

            is Result.Error -> Result.Error(result.error)
        }
    }
}
