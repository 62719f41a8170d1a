/*
 * Implements the reservation ability for an activity: reserve, cancel, watch and withdraw each
 * send activityId and customerId to IScheduleService inside handleWithCatching and return its
 * Result. The local reserved flag starts from the constructor value, becomes true after a
 * successful reserve and false after a successful cancel, and isReserved reads it. Watch and
 * withdraw return the service's Boolean result and leave the flag unchanged.
 */
package com.quarolor.schedule.biz.model.reserve

import com.pelvivio.commonmodules.biz.exception.custom.EmptyDataException
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionEntity
import com.quarolor.schedule.biz.data.entity.flexreg.IRequestBody
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result

/**
 * 约课能力实现
 *
 * 当前为活动约课
 *
 * @property activityId 活动id
 * @property service 网络请求服务
 */
class IReservableAbilityImplActivity(
    private val activityId: Int,
    private var reserved: Boolean,
    private val service: IScheduleService,
    private val customerId: Int
) : IReservableAbility {
    override fun isReserved(): Boolean {
        return reserved
    }

    /**
     * passId and membershipId are not sent to the service. A success always yields a
     * ReserveResultImplActivity, whose status is FINISHED.
     */
    override suspend fun reserve(passId: Long?, membershipId: Long?): Result<ReserveResult> {
        val result = handleWithCatching {
            service.reserveActivityDate(
                activityId = activityId,
                customerId = customerId
            )
        }
        return when (result) {
            is Result.Success -> {
                // The flag changes only on success, so after a failed call isReserved still
                // reports the earlier state.
                reserved = true
                Result.Success(ReserveResultImplActivity())
            }
            is Result.Error -> Result.Error(result.error)
        }
    }

    override suspend fun tryReserve(): Result<ReserveResult> {
        // Calls reserve without arguments, so passId and membershipId take the defaults declared
        // for them in IReservableAbility.
        return reserve()
    }

    override suspend fun cancel(): Result<ReserveResult> {
        val result = handleWithCatching {
            service.cancelActivityDate(
                activityId = activityId,
                customerId = customerId
            )
        }
        return when (result) {
            is Result.Success -> {
                reserved = false
                Result.Success(ReserveResultImplActivity())
            }
            is Result.Error -> {
                val error = result.error
                // 取消接口返回空数据时，同样视为取消成功
                if (error is EmptyDataException) {
                    reserved = false
                    Result.Success(ReserveResultImplActivity())
                } else {
                    // Any other error is passed on unchanged, and reserved keeps its previous
                    // value.
                    Result.Error(error)
                }
            }
        }
    }

    override suspend fun watch(): Result<Boolean> {
        return handleWithCatching {
            service.watchActivityDate(
                activityId = activityId,
                customerId = customerId
            )
        }
    }

    override suspend fun withdraw(): Result<Boolean> {
        return handleWithCatching {
            service.withdrawActivityDate(
                activityId = activityId,
                customerId = customerId
            )
        }
    }

    override suspend fun finishReserve(body: IRequestBody): Result<FinishContextSessionEntity> {
        TODO("Not yet implemented")
    }

    override suspend fun finishCancel(body: IRequestBody): Result<FinishContextSessionEntity> {
        TODO("Not yet implemented")
    }
}
