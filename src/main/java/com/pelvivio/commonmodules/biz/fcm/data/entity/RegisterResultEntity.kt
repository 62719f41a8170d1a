/*
 * Reply to both register and unregister calls; FCMManager treats code 1 as success.
 */
package com.pelvivio.commonmodules.biz.fcm.data.entity

data class RegisterResultEntity(
    val code: Int,
    val result: String,
    val errorString: Int
)
