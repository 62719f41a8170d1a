/*
 * Two forget flows, each tied to an integer code.
 */
package com.pelvivio.commonmodules.ui.setting

enum class ForgetType(val value: Int) {
    PASSWORD(1), LOGIN_NAME(2);

    companion object {
        /**
         * Throws NoSuchElementException for codes other than 1 or 2.
         */
        fun fromInt(value: Int): ForgetType {
            return ForgetType.values().first { it.value == value }
        }

    }

}
