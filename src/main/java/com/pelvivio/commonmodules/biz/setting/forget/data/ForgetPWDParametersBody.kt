/*
 * Gson request body for the forgot-credential calls, sending orgCode as org_code.
 */
package com.pelvivio.commonmodules.biz.setting.forget.data

import com.google.gson.annotations.SerializedName

data class ForgetPWDParametersBody(
    @SerializedName("email")
    val email: String,
    @SerializedName("org_code")
    val orgCode: String
)
