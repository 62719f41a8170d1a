/*
 * Lists the feature flags a Permissive object can be asked about.
 */
package com.pelvivio.commonmodules.biz.permission

enum class ActivePermission {
    SHOW_CUSTOMER_AVATAR,
    SHOW_NOTIFICATION,
    SHOW_RESERVE,
    SHOW_FAVORITE,
    SHOW_ONLY_ELIGIBLE,
    REMEMBER_LAST_SELECT_TAB;

    /**
     * @return 是否拥有该权限
     */
    fun isGranted(permissive: Permissive): Boolean {
        // The permission itself stores nothing; the given Permissive decides.
        return permissive.hasPermission(this)
    }
}
