package com.pelvivio.commonmodules.biz.exception.custom

/**
 * This exception is used for app custom reason.
 */
class CustomException : Throwable() {
    override val message: String?
        get() = CUSTOM_ERROR_MSG

    companion object {
        const val CUSTOM_ERROR_MSG = "App custom exception, suppose invisible to user!"
    }
}
