/*
 * Wraps a Retrofit HTTP error and decodes its error body into a ResultEntity once, at
 * construction. The message comes from that entity. The exception is a 401 outside the
 * authentication-token request whose body could not be decoded, which reports a session timeout
 * instead.
 */
package com.pelvivio.commonmodules.biz.exception

import com.pelvivio.commonmodules.biz.login.data.network.ILoginService
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.google.gson.Gson

import retrofit2.HttpException

/**
 * This exception is thrown when failing to call Mobile services API.
 */
class ServerException(val ex: HttpException) : Exception(ex) {
    var result : ResultEntity<*>
    companion object {
        const val JSON_ERROR_CODE = "-1001"
        const val JSON_ERROR_MSG = "Json decode error, please check the response"
        const val SESSION_OUT_ERROR_MSG: String = "Your session has timed out. Please Login again."
        const val HTTP_CODE_401 = 401
    }

    init {
        val errorBodyStr = ex.response()?.errorBody()?.string()
        // If the body is not valid JSON, a fallback entity with code -1001 keeps the raw body
        // inside its message, so message still shows what the server sent.
        result = try {
            Gson().fromJson(errorBodyStr, ResultEntity::class.java)
        } catch (ex: Throwable) {
            ResultEntity<String>(null, JSON_ERROR_CODE, "$JSON_ERROR_MSG :[$errorBodyStr]", 0L)
        }
    }

    override val message: String?
        get() = when {
            isSessionOut() && result.code == JSON_ERROR_CODE -> SESSION_OUT_ERROR_MSG
            else -> result.message
        }

    fun isSessionOut(): Boolean {
        // A 401 from the authentication-token request itself is not counted as a session timeout.
        return !requestUrl().contains(ILoginService.PATH_AUTHENTICATION_TOKEN) && ex.code() == HTTP_CODE_401
    }

    private fun requestUrl(): String {
        return ex.response()?.raw()?.request?.url?.toString() ?: ""
    }

}
