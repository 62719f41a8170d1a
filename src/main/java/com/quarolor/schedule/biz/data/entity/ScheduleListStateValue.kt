package com.quarolor.schedule.biz.data.entity

/**
 * A custom data class to represent the current status of the selection data in the list screen
 */
data class ScheduleListStateValue(
    val familySwitchOn: Boolean,
    val selectedMemberId: Int,
    val selectedTabIndex: Int
)
