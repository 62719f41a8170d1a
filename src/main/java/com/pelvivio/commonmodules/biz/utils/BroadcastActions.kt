/*
 * Holds a broadcast action name usable as a BaseMessageReceiver action.
 */
package com.pelvivio.commonmodules.biz.utils

class BroadcastActions {
    companion object {
        const val FINISH_MAIN_ACTIVITY_ACTION = "FINISH_MAIN_ACTIVITY_ACTION"
    }
}
