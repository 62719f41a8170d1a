/*
 * Supplies an ActivityDetailEntity's time range and a given customer id as ICheckConflictsInfo. A
 * missing start or end time is reported as 0.
 */
package com.quarolor.schedule.ui.detail

import com.pelvivio.commonmodules.biz.utils.ICheckConflictsInfo
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity

class ICheckConflictsInfoWrapperImplDetail(
    private val entity: ActivityDetailEntity,
    private val customerId: Int
) : ICheckConflictsInfo {

    override fun start(): Long {
        return entity.startDateTime ?: 0L
    }

    override fun end(): Long {
        return entity.endDateTime ?: 0L
    }

    override fun customerId(): Int {
        return customerId
    }
}
