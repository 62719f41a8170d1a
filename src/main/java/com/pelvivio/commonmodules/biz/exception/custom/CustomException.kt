package com.pelvivio.commonmodules.biz.exception.custom

/**
 * This exception is used for app custom reason.
 */
class CustomException : Throwable() {
    /**
     * Same text as CUSTOM_ERROR_MSG; change both together.
     */
    override val message: String?
        get() = "App custom exception, suppose invisible to user!"

    companion object {
        const val CUSTOM_ERROR_MSG = "App custom exception, suppose invisible to user!"
    }
}
