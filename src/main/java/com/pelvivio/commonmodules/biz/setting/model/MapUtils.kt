/*
 * Looks up a location for a keyword through the injected service and returns it wrapped in a
 * Result, using the same fetch, handle and convert pattern as the other managers in this package.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.data.entity.MMOLocationEntity
import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class MapUtils(private val service: IMMOService) : IMapUtils {

    override suspend fun searchLocation(address: String): Result<MMOLocationEntity> {
        return try {
            val apiResultEntity = service.searchCityByKeyword(address)
            // The safe call skips this step when no global result handler is registered.
            CommonResultHandler.handler?.handleResult(apiResultEntity)
            handleSuccess(apiResultEntity)
        } catch (e: Throwable) {
            val result = handleException<MMOLocationEntity>(e)
            checkTokenExpired(result)
            result
        }
    }
}
