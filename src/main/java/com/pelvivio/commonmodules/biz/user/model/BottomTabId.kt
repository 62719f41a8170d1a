/*
 * Bottom tab ids mapped to the Int values 0 to 3, plus UNKNOWN at -1.
 */
package com.pelvivio.commonmodules.biz.user.model

enum class BottomTabId (val value:Int) {
    UNKNOWN(-1),
    HOME(0),
    SCHEDULE(1),
    FACILITY(2),
    NOTIFICATIONS(3);

    companion object {
        /**
         * Does a linear search over values(). An Int with no match, such as 7, throws
         * NoSuchElementException rather than returning UNKNOWN.
         */
        fun from(value: Int) = values().first { it.value == value }
    }
}
