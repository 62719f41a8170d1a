package com.pelvivio.commonmodules.biz.exception

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

/**
 * This exception is thrown when failing to call Biz API.
 */
class BizException(val result: ResultEntity<*>) : Throwable() {
    /**
     * Message and code come straight from the result entity, so they are whatever the server
     * returned.
     */
    override val message: String?
        get() = result.message
    fun code() = result.code
}
