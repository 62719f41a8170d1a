package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

/**
 * User data for the ActiveLink feature: profile, memberships, role and last selected tab.
 */
interface IActiveUserForActiveLink {
    fun saveUserInfo(userInfo: CustomerInfoEntity)
    fun getUserInfo(): CustomerInfoEntity?
    fun saveMembership(memberships: List<MembershipEntity>?)
    val isMembershipCustomer: Boolean
    fun getRole(): ActiveRole
    fun getLastSelectedTabId(): BottomTabId
    fun saveLastSelectedTabId(tabId: BottomTabId)
    fun customerId(): Int
}
