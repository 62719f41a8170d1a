/*
 * Retrofit endpoint declarations for the signed-in customer's profile and membership list. Each
 * suspend call returns its body wrapped in ResultEntity, and the memberships are further wrapped
 * in RecordsEntity.
 */
package com.pelvivio.commonmodules.biz.user.data.network

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

import retrofit2.http.GET

interface IAccountService {

    @GET(PATH_CUSTOMER_INFO)
    suspend fun getCustomerInfo(): ResultEntity<CustomerInfoEntity>

    @GET(PATH_CUSTOMER_MEMBERSHIP)
    suspend fun getCustomerMemberships(): ResultEntity<RecordsEntity<MembershipEntity>>

    companion object {
        // The leading slash makes Retrofit resolve these paths against the host root, dropping any
        // path in the base URL.
        const val PATH_CUSTOMER_INFO = "/portal/customers/information"
        const val PATH_CUSTOMER_MEMBERSHIP = "/portal/membership/customermemberships"
    }
}
