/*
 * Holds one process-wide, replaceable ICommonResultHandler, null until something assigns it.
 */
package com.pelvivio.commonmodules.biz.network

class CommonResultHandler {
    companion object {
        var handler: ICommonResultHandler? = null
    }
}
