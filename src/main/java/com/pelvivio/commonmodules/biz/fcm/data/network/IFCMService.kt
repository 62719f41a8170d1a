/*
 * Retrofit interface for the push-token endpoints. Each suspend method posts its body as JSON to
 * its path and returns the decoded RegisterResultEntity, and it throws if the call fails.
 */
package com.pelvivio.commonmodules.biz.fcm.data.network

import com.pelvivio.commonmodules.biz.fcm.data.entity.RegisterParametersBody
import com.pelvivio.commonmodules.biz.fcm.data.entity.RegisterResultEntity
import com.pelvivio.commonmodules.biz.fcm.data.entity.UnregisterParameterBody

import retrofit2.http.Body
import retrofit2.http.POST

interface IFCMService {

    @POST(PATH_REGISTER_NOTIFICATION_TOKEN)
    suspend fun registerAndroid(@Body requestBody: RegisterParametersBody): RegisterResultEntity

    @POST(PATH_UNREGISTER_NOTIFICATION_TOKEN)
    suspend fun unregisterAndroid(@Body requestBody: UnregisterParameterBody): RegisterResultEntity


    /**
     * These paths begin with a slash, so Retrofit resolves them against the host root rather than
     * the base URL's path.
     */
    companion object {
        const val PATH_REGISTER_NOTIFICATION_TOKEN = "/rest/notification/registerAndroid"
        const val PATH_UNREGISTER_NOTIFICATION_TOKEN = "/rest/notification/unregisterAndroid"
    }
}
