/*
 * Contract for looking up a location entity from a free-text address string.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.setting.data.entity.MMOLocationEntity
import commonmodules.biz.network.Result

interface IMapUtils {

    suspend fun searchLocation(address: String): Result<MMOLocationEntity>
}
