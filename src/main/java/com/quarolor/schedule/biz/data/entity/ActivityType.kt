/*
 * Maps integer activity codes to types; from falls back to ACTIVITY for any unmatched code, for
 * example 5.
 */
package com.quarolor.schedule.biz.data.entity

enum class ActivityType(val value: Int) {
    FLEX_REG(0), ACTIVITY(1);

    companion object {
        fun from(value: Int) = ActivityType.values().find { it.value == value } ?: ACTIVITY
    }
}
