package com.pelvivio.commonmodules.biz.exception.custom

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

/**
 * This exception is thrown when the data returned from Mobile services API is null.
 */
class EmptyDataException(val entity: ResultEntity<*>) : Throwable() {
    /**
     * Always the fixed text; the entity is kept so callers can still inspect the response.
     */
    override val message: String?
        get() = EMPTY_ERROR_MSG

    companion object {
        const val EMPTY_ERROR_MSG = "Response data is null"
    }
}
