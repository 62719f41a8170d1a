/*
 * Callback contract receiving any ResultEntity, whatever its payload type, for shared handling.
 */
package com.pelvivio.commonmodules.biz.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

interface ICommonResultHandler {
    fun handleResult(result: ResultEntity<*>)
}
