/*
 * Read-only view of a center: its name, its id, opening text built from three caller-supplied
 * labels, and a fetch of today's hours.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity
import commonmodules.biz.network.Result

interface ICenter {

    fun centerName(): String

    fun centerId(): Int

    fun openTimes(today_closed: String, today_open_24_hours: String, today_open: String): String

    suspend fun getTodayOpenHours(time: Long): Result<out List<OpeningHoursEntity>>
}
