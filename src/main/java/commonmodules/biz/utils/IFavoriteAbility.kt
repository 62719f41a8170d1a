/*
 * Reports favorite state and sets or clears it through suspend calls returning Result.
 */
package commonmodules.biz.utils

import commonmodules.biz.network.Result

interface IFavoriteAbility {


    fun isFavorite(): Boolean


    suspend fun favorite(): Result<Unit>

    suspend fun unFavorite(): Result<Unit>


}
