/*
 * Wraps one center entity and exposes its name, its id and today's opening hours.
 * getTodayOpenHours fetches the hours from the service once and caches them in todayOpenHours.
 * openTimes reads only that cache, so it yields an empty string until a fetch has succeeded.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity
import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class Center(
    private val entity: CenterEntity,
    private val service: ISelectCenterService
) : ICenter {

    /**
     * Null until the first successful fetch; a failed fetch leaves it null, so the next call tries
     * again.
     */
    private var todayOpenHours: List<OpeningHoursEntity>? = null

    override fun centerName(): String {
        return entity.name ?: ""
    }

    override fun centerId(): Int {
        return entity.id
    }

    override fun openTimes(today_closed: String, today_open_24_hours: String, today_open: String): String {
        // Only the first record counts, and no record or null text gives "". Closed is tested
        // before Opening; for example "Until 6pm" becomes "<today_open> until 6pm".
        return todayOpenHours?.firstOrNull()?.openTimes?.let {
            when {
                it.startsWith(CLOSED) -> today_closed
                it.startsWith(OPENING) -> today_open_24_hours
                else -> "$today_open ${it.decapitalize()}"
            }
        } ?: ""
    }

    override suspend fun getTodayOpenHours(time: Long): Result<out List<OpeningHoursEntity>> {
        val cached = todayOpenHours
        // The cache is not keyed by time, so later calls return the first fetched list whatever
        // time is passed.
        if (cached != null) {
            return Result.Success(cached)
        }

        val id = entity.id
        val result = try {
            val response = service.getCenterTodayOpenHours(id, time)
            CommonResultHandler.handler?.handleResult(response)
            response.handleSuccess<RecordsEntity<OpeningHoursEntity>>()
        } catch (e: Throwable) {
            e.handleException().also { it.checkTokenExpired() }
        }
        return when (result) {
            is Result.Success -> {
                todayOpenHours = result.data.records
                Result.Success(todayOpenHours!!)
            }
            is Result.Error -> result
        }
    }

    companion object {
        const val OPENING = "Opening"
        const val CLOSED = "Closed"
    }
}
