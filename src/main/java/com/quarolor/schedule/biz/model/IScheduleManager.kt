package com.quarolor.schedule.biz.model

import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import commonmodules.biz.network.Result

/**
 * 课程约课相关接口
 */
interface IScheduleManager {
    /**
     * 课程列表
     */
    suspend fun getScheduleList(
        centerId: Int,
        customerId: Int?,
        categoryId: Int? = null,
        isOnlyEligible: Boolean = false,
        date: Long
    ): Result<List<ScheduleEntity>>

    /**
     * 获取收藏课程的排课列表
     */
    suspend fun getFavoriteActivityList(): Result<List<ScheduleEntity>>

    /**
     * 删除收藏课程
     */
    suspend fun deleteFavoriteActivityList(list: List<Int>): Result<Boolean>
}
