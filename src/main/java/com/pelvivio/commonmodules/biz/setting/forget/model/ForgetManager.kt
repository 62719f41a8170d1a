/*
 * Sends forgotten-password and forgotten-login-name requests for an email address and reduces each
 * outcome to a Result with no payload. Both methods follow the same path. They read the
 * organization currently selected in the org manager and build a request body from the email and
 * that org's code. Then they call the service, pass the raw response to the shared result handler
 * if one is set, and convert it with handleSuccess. Any thrown error goes through handleException
 * and a token-expiry check before being returned.
 */
package com.pelvivio.commonmodules.biz.setting.forget.model

import com.pelvivio.commonmodules.biz.exception.custom.EmptyDataException
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.forget.data.ForgetPWDParametersBody
import com.pelvivio.commonmodules.biz.setting.forget.data.IForgetService
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class ForgetManager(
    private val service: IForgetService,
    private val orgManager: ISelectOrgManager
) : IForgetManager {

    override suspend fun forgetPassword(email: String): Result<Unit> {
        val org = orgManager.selectOrg
        // With no selected org, the body carries an empty code instead of failing.
        val body = ForgetPWDParametersBody(email, org?.code ?: "")
        val result = try {
            val entity = service.forgotPassword(body)
            CommonResultHandler.handler?.handleResult(entity)
            entity.handleSuccess()
        } catch (e: Throwable) {
            e.handleException().also { it.checkTokenExpired() }
        }
        // An empty response still counts as success
        return when (result) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> {
                val error = result.error
                // Other errors, including those that went through the token-expiry check in the
                // catch, are returned as they are.
                if (error is EmptyDataException) Result.Success(Unit) else Result.Error(error)
            }
        }
    }

    override suspend fun forgetLoginName(email: String): Result<Unit> {
        val org = orgManager.selectOrg
        val body = ForgetPWDParametersBody(email, org?.code ?: "")
        val result = try {
            val entity = service.forgotLoginName(body)
            CommonResultHandler.handler?.handleResult(entity)
            entity.handleSuccess()
        } catch (e: Throwable) {
            e.handleException().also { it.checkTokenExpired() }
        }
        // An empty response still counts as success
        return when (result) {
            is Result.Success -> Result.Success(Unit)
            is Result.Error -> {
                val error = result.error
                if (error is EmptyDataException) Result.Success(Unit) else Result.Error(error)
            }
        }
    }
}
