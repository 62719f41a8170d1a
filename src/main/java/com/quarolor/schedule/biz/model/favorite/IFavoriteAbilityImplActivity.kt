/*
 * Tracks whether one activity date is favorited and toggles that through IScheduleService.
 * favoriteId holds the server's favorite id: favorite() stores the id that comes back from
 * favoritesActivityDate, and unFavorite() needs that id for deleteFavorites and clears it only on
 * a true response. Both calls pass the raw response to CommonResultHandler when one is set and
 * convert it with handleSuccess. Any thrown exception goes through handleException and
 * checkTokenExpired, so failures come back as Result.Error instead of propagating.
 */
package com.quarolor.schedule.biz.model.favorite

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess
import commonmodules.biz.utils.IFavoriteAbility

class IFavoriteAbilityImplActivity(
    private val activityDateId: Int,
    private var favoriteId: Int? = null,
    private val service: IScheduleService
) : IFavoriteAbility {

    override fun isFavorite(): Boolean {
        // The state is local only and is never re-read from the server.
        return favoriteId != null
    }

    override suspend fun favorite(): Result<Unit> {
        val result = runCatching {
            service.favoritesActivityDate(activityDateId).let {
                CommonResultHandler.handler?.handleResult(it)
                handleSuccess(it)
            }
        }.getOrElse {
            handleException(it).apply { checkTokenExpired() }
        }
        return when (result) {
            is Result.Success -> {
                favoriteId = result.data
                Result.Success(Unit)
            }
            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun unFavorite(): Result<Unit> {
        // With no stored id there is nothing to delete, so this fails before any network call.
        val id = favoriteId ?: return Result.Error(Throwable("favoriteId not found!"))
        val result = runCatching {
            service.deleteFavorites(listOf(id)).let {
                CommonResultHandler.handler?.handleResult(it)
                handleSuccess(it)
            }
        }.getOrElse {
            handleException(it).apply { checkTokenExpired() }
        }
        return when (result) {
            is Result.Success -> {
                if (result.data) {
                    favoriteId = null
                    Result.Success(Unit)
                } else Result.Error(Throwable("unfavorite result is not true!"))
            }
            is Result.Error -> Result.Error(result.error)
        }
    }
}
