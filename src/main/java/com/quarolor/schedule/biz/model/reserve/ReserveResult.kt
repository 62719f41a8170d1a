package com.quarolor.schedule.biz.model.reserve

import com.quarolor.schedule.biz.data.entity.ScheduleInfo

/**
 * 约课结果
 *
 */
interface ReserveResult {
    /**
     * 约课状态
     *
     * @return [ReserveResultStatus]
     */
    fun status(): ReserveResultStatus

    /**
     * 补充更新课表信息，子类根据需求决定是否需要使用
     *
     * @param schedule [ScheduleInfo]
     */
    fun attachScheduleInfo(schedule: ScheduleInfo)
}
