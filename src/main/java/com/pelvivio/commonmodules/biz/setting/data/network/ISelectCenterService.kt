/*
 * Declares suspending Retrofit GET calls that list centers, list activity categories and fetch one
 * center's opening hours for a date, each wrapped in ResultEntity around RecordsEntity.
 */
package com.pelvivio.commonmodules.biz.setting.data.network

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ISelectCenterService {
    companion object {
        /**
         * The query string is fixed in the path, so every center request asks for open hours.
         */
        const val PATH_CENTERS = "portal/centers?need_open_hours=true"
        const val PATH_CATEGORIES = "portal/categories/activity"
        const val PATH_OPEN_HOURS = "portal/openhours/center/{id}"
        const val DATE = "date"
    }

    @GET(PATH_CENTERS)
    suspend fun getCenterList(): ResultEntity<RecordsEntity<CenterEntity>>

    @GET(PATH_CATEGORIES)
    suspend fun getCategoryList(): ResultEntity<RecordsEntity<CategoryEntity>>

    /**
     * The id fills the {id} segment, and date goes out as a Long query parameter named by DATE.
     */
    @GET(PATH_OPEN_HOURS)
    suspend fun getCenterTodayOpenHours(
        @Path("id") centerId: Int,
        @Query(value = DATE) date: Long
    ): ResultEntity<RecordsEntity<OpeningHoursEntity>>
}
