/*
 * Request body, serialized by Gson, that removes the push token registered for an app name.
 */
package com.pelvivio.commonmodules.biz.fcm.data.entity

import com.google.gson.annotations.SerializedName

data class UnregisterParameterBody(
    @SerializedName("appName")
    val appName: String,
    @SerializedName("registrationId")
    val registrationId: String
)
