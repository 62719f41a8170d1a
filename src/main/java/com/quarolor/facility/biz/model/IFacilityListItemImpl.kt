/*
 * Loads facility detail for one list item through IFacilityService, so each item can fetch its own
 * detail when needed.
 */
package com.quarolor.facility.biz.model

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.facility.biz.data.entity.FacilityDetailEntity
import com.quarolor.facility.biz.data.network.IFacilityService
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

internal class IFacilityListItemImpl(
    override val entity: FacilityEntity,
    private val service: IFacilityService
) : IFacilityListItem {

    /**
     * Requests detail by entity.id and lets the optional global CommonResultHandler see the raw
     * response before handleSuccess converts it. A thrown error is turned into an error Result by
     * handleException and checked for an expired token, so the caller gets a Result instead of an
     * exception.
     */
    override suspend fun getDetail(): commonmodules.biz.network.Result<FacilityDetailEntity> = try {
        service.getFacilityDetail(entity.id).run {
            CommonResultHandler.handler?.handleResult(this)
            handleSuccess(this)
        }
    } catch (e: Throwable) {
        handleException(e).also {
            it.checkTokenExpired()
        }
    }
}
