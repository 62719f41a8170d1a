/*
 * Request body, serialized by Gson under the annotated keys, that registers a push token for an
 * app name, version and ausId.
 */
package com.pelvivio.commonmodules.biz.fcm.data.entity

import com.google.gson.annotations.SerializedName

data class RegisterParametersBody(
    @SerializedName("appName")
    val appName: String,
    @SerializedName("appVersion")
    val appVersion: String,
    @SerializedName("ausId")
    val ausId: String,
    @SerializedName("registrationId")
    val registrationId: String
)
