/*
 * Source of network credentials whose defaults give empty tokens and organization id zero.
 */
package com.pelvivio.link.biz.user.model

interface IActiveUserForNetwork {
    fun authToken(): String {
        return ""
    }

    fun refreshToken(): String {
        return ""
    }

    fun organizationId(): Int {
        return 0
    }
}
