/*
 * Reads booking restriction values straight from one FamilyMemberEntity. That entity is either a
 * matched eligible member or the fallback built by IReserveActionWrapperImplDetail, and no
 * defaults are applied here.
 */
package com.quarolor.schedule.ui.detail

import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity

class IRestrictBookingInfoImplDetail(
    private val entity: FamilyMemberEntity
) : IRestrictBookingInfo {

    override fun tipsAboveActionButton(): String? {
        return entity.tipMessage
    }

    override fun canReserveNow(): Boolean {
        return entity.canReserveNow
    }

    override fun countDownTimestamp(): Long? {
        return entity.countDownDateTime
    }

    override fun canNotReserveReason(): String? {
        return entity.cannotReserveReason
    }
}
