/*
 * Contract for requesting a password or login-name reminder by email.
 */
package com.pelvivio.commonmodules.biz.setting.forget.model

import commonmodules.biz.network.Result

interface IForgetManager {
    suspend fun forgetPassword(email: String): Result<Unit>

    suspend fun forgetLoginName(email: String): Result<Unit>
}
