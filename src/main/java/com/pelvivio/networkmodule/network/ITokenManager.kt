package com.pelvivio.networkmodule.network

/**
 * The signed-in user's Authorization header value, and a way to get a new one when the server rejects it.
 */
interface ITokenManager {
    fun authToken(): String
    suspend fun refreshToken(): String
}
