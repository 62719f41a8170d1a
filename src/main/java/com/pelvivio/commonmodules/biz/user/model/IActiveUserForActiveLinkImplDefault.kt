/*
 * An inert IActiveUserForActiveLink: every save call discards its argument and every getter
 * returns a fixed value, so userInfo stays null however often saveUserInfo runs.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.link.biz.user.data.entity.MembershipEntity

class IActiveUserForActiveLinkImplDefault: IActiveUserForActiveLink{
    override fun saveUserInfo(userInfo: CustomerInfoEntity) {
    }

    override val userInfo: CustomerInfoEntity? = null

    override fun saveMembership(memberships: List<MembershipEntity>?) {
    }
    override fun isMembershipCustomer(): Boolean
        = false

    /**
     * The role is MEMBER even though isMembershipCustomer returns false, so permission checks see
     * the MEMBER grants.
     */
    override val role: ActiveRole get() {
        return ActiveRole.MEMBER
    }

    override fun getLastSelectedTabId(): BottomTabId {
        return BottomTabId.UNKNOWN
    }

    override fun saveLastSelectedTabId(tabId: BottomTabId) {
    }

    override fun customerId(): Int {
        return 0
    }

}
