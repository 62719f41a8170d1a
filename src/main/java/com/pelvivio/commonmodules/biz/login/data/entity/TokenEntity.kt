/*
 * Holds the token payload that login and refresh calls return and sign-in receives.
 */
package com.pelvivio.commonmodules.biz.login.data.entity

data class TokenEntity(
    val accessToken: String,
    val customer: String,
    val customerId: Int,
    val expiresIn: Int,
    val jti: String,
    val organization: Int,
    val refreshToken: String,
    val scope: String,
    val isGuest: Boolean,
    val tokenType: String
)
