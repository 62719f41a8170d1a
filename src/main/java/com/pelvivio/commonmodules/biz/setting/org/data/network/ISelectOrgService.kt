/*
 * Declares the Retrofit endpoints for organizations: one suspend call returns every organization
 * wrapped in records, the other fetches one organization by id.
 */
package com.pelvivio.commonmodules.biz.setting.org.data.network

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity

import retrofit2.http.GET
import retrofit2.http.Path

interface ISelectOrgService {

    companion object {
        const val PATH_ORGS_LIST = "/portal/orgs/list"
        /**
         * The {id} placeholder is filled from fetchOrg's ID-annotated parameter.
         */
        const val PATH_ORGS = "/portal/orgs/{id}"
        const val ID = "id"
    }

    @GET(PATH_ORGS_LIST)
    suspend fun fetchOrgList(): ResultEntity<RecordsEntity<SelectOrgEntity>>

    @GET(PATH_ORGS)
    suspend fun fetchOrg(@Path(ID) orgId: Int): ResultEntity<SelectOrgEntity>
}
