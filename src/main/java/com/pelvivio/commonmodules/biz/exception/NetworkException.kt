package com.pelvivio.commonmodules.biz.exception

/**
 * This exception is thrown when failing to call Mobile services API.
 */
class NetworkException(ex: Throwable) : Exception(ex) {
    /**
     * Always the fixed text; the wrapped cause keeps the original error for logging.
     */
    override val message: String?
        get() = COMMON_NETWORK_ERROR_MSG

    companion object {
        const val COMMON_NETWORK_ERROR_MSG =
            "Network error! Please check your internet connections and try again later."
    }

}
