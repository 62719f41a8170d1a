/*
 * Contract for reserving, cancelling, watching and withdrawing, where every call suspends and
 * returns a Result.
 */
package com.quarolor.schedule.biz.model.reserve

import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionEntity
import com.quarolor.schedule.biz.data.entity.flexreg.IRequestBody

import commonmodules.biz.network.Result

interface IReservableAbility {

    /**
     * The deprecated calls return ReserveResult. The finish calls take an IRequestBody and return
     * FinishContextSessionEntity instead.
     */
    @Deprecated("Remove this method in next refactor")
    suspend fun reserve(passId: Long? = null, membershipId: Long? = null): Result<ReserveResult>

    suspend fun finishReserve(body: IRequestBody): Result<FinishContextSessionEntity>

    @Deprecated("Remove this method in next refactor")
    suspend fun tryReserve(): Result<ReserveResult>

    suspend fun cancel(): Result<ReserveResult>

    suspend fun finishCancel(body: IRequestBody): Result<FinishContextSessionEntity>

    fun isReserved(): Boolean

    suspend fun watch(): Result<Boolean>

    suspend fun withdraw(): Result<Boolean>
}
