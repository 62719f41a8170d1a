/*
 * Permission rules per role. Each constant overrides hasPermission with a when that lists the
 * permissions it grants, and every permission not listed, including any later added to
 * ActivePermission, falls through to false.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.permission.ActivePermission
import com.pelvivio.commonmodules.biz.permission.ActivePermission.*
import com.pelvivio.commonmodules.biz.permission.Permissive

enum class ActiveRole : Permissive {
    MEMBER {
        override fun hasPermission(permission: ActivePermission): Boolean = when (permission) {
            SHOW_CUSTOMER_AVATAR,
            SHOW_NOTIFICATION,
            SHOW_RESERVE,
            SHOW_FAVORITE,
            SHOW_ONLY_ELIGIBLE
                -> true

            else -> false
        }
    },
    GUEST {
        override fun hasPermission(permission: ActivePermission): Boolean = when (permission) {
            // GUEST grants only this permission and none of the ones MEMBER grants.
            REMEMBER_LAST_SELECT_TAB -> true
            else -> false
        }
    }
}
