/*
 * Runs a flexible-registration order: posting to a trigger LiveData starts coroutine work through
 * switchMap, and the derived result LiveData emits it only while observed. orderDetailResult
 * builds reserveAbility from each posted order detail. That detail must be posted and its result
 * observed before the finish or pay calls. releaseSpot calls the service directly, while the
 * finish calls and pay delegate to reserveAbility, with pay choosing cancel or reserve by
 * isCancellation.
 */
package com.quarolor.schedule.biz.model.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBodyPay
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.data.entity.flexreg.IRequestBody
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.reserve.IReservableAbilityImplFlexReg

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

/**
 * 注意，此对象不是线程安全
 */
class OrderManager(
    private val service: IScheduleService,
    private val activityDateId: Int,
    private val isCancellation: Boolean
) : IPay {
    /**
     * Assigned only inside orderDetailResult's liveData block, so finish or pay before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var reserveAbility: IReservableAbilityImplFlexReg
    private val releaseSpotEvent = MutableLiveData<Void>()
    private val orderDetail = MutableLiveData<FlexRegReserveResultEntity>()

    private val finishCancelEvent = MutableLiveData<IRequestBody>()
    private val finishReserveEvent = MutableLiveData<IRequestBody>()

    fun releaseSpot() {
        // The null value carries no data; the post only triggers releaseSpotResult, and several
        // posts before the main thread dispatches collapse into one run.
        releaseSpotEvent.postValue(null)
    }

    fun finishCancel(body: IRequestBody) {
        finishCancelEvent.postValue(body)
    }

    fun finishReserve(body: IRequestBody) {
        finishReserveEvent.postValue(body)
    }

    fun getOrderDetail(): MutableLiveData<FlexRegReserveResultEntity> = orderDetail

    val releaseSpotResult: LiveData<Result<Unit>> = releaseSpotEvent.switchMap { event ->
        liveData {
            val result = try {
                // Either !! throws NullPointerException when no detail or contextSessionId exists;
                // the catch below turns it into Result.Error.
                val contextSessionId = orderDetail.value!!.contextSessionId!!
                val entity =
                    service.releaseSpot(
                        activityDateId,
                        contextSessionId,
                        isCancellation
                    )
                // When no handler is registered the safe call skips this step and only
                // handleSuccess decides the result.
                CommonResultHandler.handler?.handleResult(entity)
                entity.handleSuccess()
            } catch (throwable: Throwable) {
                // Any throwable, service failures included, becomes an error result that is also
                // checked for an expired token.
                throwable.handleException().also {
                    it.checkTokenExpired()
                }
            }
            // The success payload is dropped for Unit, so observers only learn the outcome.
            when (result) {
                is Result.Success -> emit(Result.Success(Unit))
                is Result.Error -> emit(Result.Error(result.error))
            }
        }
    }

    val orderDetailResult: LiveData<FlexRegReserveResultEntity> =
        orderDetail.switchMap { event ->
            liveData {
                // A fresh ability replaces the old one for each new detail; a missing scheduleInfo
                // or customer gives customer id 0.
                reserveAbility = IReservableAbilityImplFlexReg(
                    activityDateId, true, service,
                    event.scheduleInfo?.customer?.id ?: 0
                )
                emit(event)
            }
        }

    val finishReserveResult: LiveData<Result<FinishContextSessionEntity>> =
        finishReserveEvent.switchMap { event ->
            liveData {
                // The posted body goes through unchanged.
                emit(reserveAbility.finishReserve(event))
            }
        }

    val finishCancelResult: LiveData<Result<FinishContextSessionEntity>> =
        finishCancelEvent.switchMap { event ->
            liveData {
                emit(reserveAbility.finishCancel(event))
            }
        }

    override suspend fun pay(sessionId: String,saveForFutureUse:Boolean): Result<String> {
        // Unlike releaseSpot, a missing detail or id returns an error here instead of throwing.
        val contextSessionId = orderDetail.value?.contextSessionId
        if (contextSessionId == null) {
            return Result.Error(Throwable("invalid contextSessionId"))
        }
        val result = if (isCancellation) {
            reserveAbility.finishCancel(
                FinishContextSessionRequestBodyPay(
                    contextSessionId,
                    saveForFutureUse = saveForFutureUse,
                    paymentSessionId = sessionId
                )
            )
        } else {
            reserveAbility.finishReserve(
                FinishContextSessionRequestBodyPay(
                    contextSessionId,
                    saveForFutureUse = saveForFutureUse,
                    paymentSessionId = sessionId
                )
            )
        }
        return when (result) {
            is Result.Success -> {
                // The !! throws if receiptNumber is null, and nothing in pay catches it, so it
                // reaches the caller.
                return Result.Success(result.data.receiptNumber!!)
            }

            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }

}
