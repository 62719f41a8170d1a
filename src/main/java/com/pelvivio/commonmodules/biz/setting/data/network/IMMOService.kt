/*
 * Declares a Retrofit call that sends a city keyword as the q query on a suspending GET and
 * returns a wrapped location result.
 */
package com.pelvivio.commonmodules.biz.setting.data.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.MMOLocationEntity

import retrofit2.http.GET
import retrofit2.http.Query

interface IMMOService {
    companion object {
        const val PATH_SEARCH_CITY_BY_KEYWORDS = "rest/v4/mmo/searchCityByKeywords"
    }

    @GET(PATH_SEARCH_CITY_BY_KEYWORDS)
    suspend fun searchCityByKeyword(@Query("q") keyword: String) : ResultEntity<MMOLocationEntity>
}
