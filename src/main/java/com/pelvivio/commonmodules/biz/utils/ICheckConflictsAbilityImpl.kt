/*
 * Asks the remote service whether the range from the info's start to end conflicts for its
 * customer, and turns the answer into a Result. The raw entity first passes through the optional
 * shared result handler and is then converted. Any thrown error becomes an error Result after the
 * token-expiry check.
 */
package com.pelvivio.commonmodules.biz.utils

import com.pelvivio.commonmodules.biz.exception.custom.CustomException
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.user.data.network.ICheckConflictService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class ICheckConflictsAbilityImpl(
  private val service: ICheckConflictService, private val info: ICheckConflictsInfo
) : ICheckConflictsAbility {
  override suspend fun checkConflicts(): Result<Unit> {
    val response = try {
      val entity = service.checkConflicts(info.start(), info.end(), info.customerId())
      CommonResultHandler.handler?.handleResult(entity)
      handleSuccess(entity)
    } catch (e: Throwable) {
      val error = handleException(e)
      checkTokenExpired(error)
      error
    }
    // Example: data true means a conflict, so callers get Error(CustomException()) instead of
    // Success(Unit).
    return when (response) {
      is Result.Success -> {
        val hasConflict = response.data

        if (hasConflict) {
          Result.Error(CustomException())
        } else {
          Result.Success(Unit)
        }
      }
      is Result.Error -> {
        Result.Error(response.error)
      }
    }
  }
}
