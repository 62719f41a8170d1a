package com.pelvivio.commonmodules.biz.permission

/**
 * 定义拥有“权限”概念的对象所需实现的标准
 */
fun interface Permissive {

    /**
     * @return 是否拥有该权限
     */
    fun hasPermission(permission: ActivePermission): Boolean
}
