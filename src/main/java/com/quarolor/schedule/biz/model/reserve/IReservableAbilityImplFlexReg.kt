/*
 * Carries out reservation actions for one activity and customer by calling the schedule service
 * and turning each response into a Result through handleWithCatching. Reserve, tryReserve and
 * cancel keep a local reserved flag in step with calls that succeed, while watch, withdraw and the
 * finish calls pass their results straight through. The finish calls choose the service endpoint
 * from the concrete type of the request body.
 */
package com.quarolor.schedule.biz.model.reserve

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBody
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBodyPay
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity
import com.quarolor.schedule.biz.data.entity.flexreg.IRequestBody
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

import kotlinx.coroutines.CancellationException

// Runs the request, passes the entity to the common handler and maps it to a Result;
// any failure becomes a Result.Error after checking for an expired token.
internal inline fun <T : Any> handleWithCatching(block: () -> ResultEntity<T>): Result<T> {
    // The function is inline so the block can call suspend service methods from the suspending
    // callers; any Throwable from the block or the handler lands in the catch below, but a
    // cancelled caller is let stop.
    return try {
        val entity = block()
        // The common handler is optional; when it is null the step is skipped and the entity is
        // still mapped by handleSuccess.
        CommonResultHandler.handler?.handleResult(entity)
        handleSuccess(entity)
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation working; catching it below would turn a
        // cancelled call into an ordinary error result.
        throw e
    } catch (e: Throwable) {
        val error = handleException(e)
        // The token check runs only on this failure path, before the error is returned to the
        // caller.
        checkTokenExpired(error)
        error
    }
}

/**
 * The reserved field is this object's only mutable state. The constructor seeds it, and it changes
 * only when reserve, tryReserve or cancel succeeds.
 */
class IReservableAbilityImplFlexReg(
    private val activityId: Int,
    private var reserved: Boolean,
    private val service: IScheduleService,
    private val customerId: Int,
) : IReservableAbility {
    override fun isReserved(): Boolean {
        return reserved
    }

    override suspend fun reserve(passId: Long?, membershipId: Long?): Result<ReserveResult> {
        val res: Result<FlexRegReserveResultEntity> = handleWithCatching {
            service.reserveFlexRegDate(activityId, customerId, passId, membershipId)
        }
        return when (res) {
            is Result.Success -> {
                // The flag is set only after a successful call, so an error leaves isReserved
                // reporting the last confirmed state.
                reserved = true
                Result.Success(ReserveResultImplFlexReg(res.data))
            }

            is Result.Error -> {
                // The error is rebuilt because the result type changes from the service entity to
                // ReserveResult.
                Result.Error(res.error)
            }
        }
    }

    /**
     * Works like reserve, but sends no pass or membership id.
     */
    override suspend fun tryReserve(): Result<ReserveResult> {
        val res: Result<FlexRegReserveResultEntity> = handleWithCatching {
            service.tryReserveFlexRegDate(activityId, customerId)
        }
        return when (res) {
            is Result.Success -> {
                reserved = true
                Result.Success(ReserveResultImplFlexReg(res.data))
            }

            is Result.Error -> {
                Result.Error(res.error)
            }
        }
    }

    override suspend fun cancel(): Result<ReserveResult> {
        val res: Result<FlexRegReserveResultEntity> = handleWithCatching {
            service.cancelFlexRegDate(activityId, customerId)
        }
        return when (res) {
            is Result.Success -> {
                // A successful cancel clears the flag. A failed cancel keeps it true if it was
                // true before.
                reserved = false
                Result.Success(ReserveResultImplFlexReg(res.data))
            }

            is Result.Error -> {
                Result.Error(res.error)
            }
        }
    }

    /**
     * Returns the service's Boolean unchanged and leaves the reserved flag alone.
     */
    override suspend fun watch(): Result<Boolean> {
        return handleWithCatching {
            service.watchActivityDate(activityId, customerId)
        }
    }

    /**
     * Like watch, this returns the service result as is and leaves the reserved flag unchanged.
     */
    override suspend fun withdraw(): Result<Boolean> {
        return handleWithCatching {
            service.withdrawActivityDate(activityId, customerId)
        }
    }

    /**
     * Picks the plain or pay cancellation endpoint by the body's runtime type.
     */
    override suspend fun finishCancel(body: IRequestBody): Result<FinishContextSessionEntity> {
        return when (body) {
            is FinishContextSessionRequestBody -> {
                handleWithCatching {
                    service.finishCancellation(activityId, customerId, body)
                }
            }

            is FinishContextSessionRequestBodyPay -> {
                handleWithCatching {
                    service.finishCancellationPay(activityId, customerId, body)
                }
            }

            else -> {
                // Any other IRequestBody implementation fails here without a network call, with
                // the message "invalid body".
                Result.Error(Throwable("invalid body"))
            }
        }
    }

    /**
     * Mirrors finishCancel but calls the enrollment endpoints, and it does not set the reserved
     * flag.
     */
    override suspend fun finishReserve(body: IRequestBody): Result<FinishContextSessionEntity> {
        return when (body) {
            is FinishContextSessionRequestBody -> {
                handleWithCatching {
                    service.finishEnrollment(activityId, customerId, body)
                }
            }

            is FinishContextSessionRequestBodyPay -> {
                handleWithCatching {
                    service.finishEnrollmentPay(activityId, customerId, body)
                }
            }

            else -> {
                Result.Error(Throwable("invalid body"))
            }
        }
    }
}
