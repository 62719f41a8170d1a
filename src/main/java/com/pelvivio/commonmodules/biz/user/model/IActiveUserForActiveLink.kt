/*
 * The user-state contract: it stores the customer profile and memberships, reports the role and
 * membership status, keeps the last selected bottom tab, and gives the customer id as an Int.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

interface IActiveUserForActiveLink {
    fun saveUserInfo(userInfo: CustomerInfoEntity)
    val userInfo: CustomerInfoEntity?
    fun saveMembership(memberships: List<MembershipEntity>?)
    fun isMembershipCustomer(): Boolean
    val role: ActiveRole
    fun getLastSelectedTabId(): BottomTabId
    fun saveLastSelectedTabId(tabId: BottomTabId)
    fun customerId(): Int
}
