/*
 * Wraps an API response around a typed payload, a code, a message and a time.
 */
package com.pelvivio.commonmodules.biz.network.data

import com.google.gson.annotations.SerializedName

data class ResultEntity<T>(
    @SerializedName(value = "data", alternate = ["result", "results"])
    val data: T? = null,
    val code: String,
    @SerializedName(value = "message", alternate = ["errorString"])
    val message: String,
    val time: Long,
    val success: Boolean? = null,
)
