/*
 * Keeps the schedule list page's family switch, selected member and tab index in shared
 * preferences as JSON, with a separate entry for each organization and customer. saveState merges
 * the values it is given over what getState returns, and getState falls back to a default whenever
 * nothing parseable is stored.
 */
package com.quarolor.schedule.biz.model

import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.schedule.biz.data.entity.ScheduleListStateValue
import com.google.gson.JsonSyntaxException

/**
 * 管理约课主页面的状态恢复
 */
class ScheduleListStateRecovery(
    private val userForActiveLink: IActiveUserForActiveLink,
    private val itemSharedPreferences: ItemSharedPreferences
) {
    companion object {
        const val PREFIX = "schedule_list_state"
    }

    // 按机构和用户区分保存的状态
    private val key: String
        get() {
            val customerId = userForActiveLink.customerId()
            val userInfo = userForActiveLink.userInfo
            // Without user info the organization part becomes 0, so customer 12 gives
            // schedule_list_state_0_12.
            return "${PREFIX}_${userInfo?.orgId ?: 0L}_$customerId"
        }

    fun saveState(
        familySwitcher: Boolean? = null,
        selectedMemberId: Int? = null,
        tabIndex: Int? = null
    ) {
        val customerId = userForActiveLink.customerId()

        val existingState = getState()

        // A null argument keeps the stored or default value, so passing only tabIndex = 2 leaves
        // the switch and the member unchanged.
        val item = ScheduleListStateValue(
            familySwitchOn = familySwitcher ?: existingState?.familySwitchOn!!,
            selectedMemberId = selectedMemberId ?: existingState?.selectedMemberId!!,
            selectedTabIndex = tabIndex ?: existingState?.selectedTabIndex!!
        )
        itemSharedPreferences.saveItem(key, item)
    }

    fun getState(): ScheduleListStateValue? {
        // An empty string makes Gson return null, which leads to the default state, just as
        // malformed JSON does.
        val data = itemSharedPreferences.preferences.getString(key, "")
        val item = try {
            itemSharedPreferences.gson.fromJson(data, ScheduleListStateValue::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        if (item == null) {
            return defaultState()
        }
        return item
    }

    private fun defaultState(): ScheduleListStateValue? {
        val info = userForActiveLink.userInfo

        return ScheduleListStateValue(
            familySwitchOn = false,
            selectedMemberId = info?.orgId?.toInt() ?: 0,
            selectedTabIndex = 0
        )
    }
}
