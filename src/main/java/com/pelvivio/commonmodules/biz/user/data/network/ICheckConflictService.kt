/*
 * A Retrofit suspend call that sends start, end and customerId as query parameters to the overlap
 * check path and gets back a Boolean wrapped in ResultEntity.
 */
package com.pelvivio.commonmodules.biz.user.data.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

import retrofit2.http.GET
import retrofit2.http.Query

interface ICheckConflictService {

    @GET(PATH_OPEN_BLOCKS)
    suspend fun checkConflicts(
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("customerId") customerId: Int,
    ): ResultEntity<Boolean>

    companion object {
        const val PATH_OPEN_BLOCKS = "/portal/openblocks/overlap/check"
    }
}
