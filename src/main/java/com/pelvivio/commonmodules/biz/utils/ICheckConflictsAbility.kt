/*
 * Contract for checking conflicts, returning a Result without payload.
 */
package com.pelvivio.commonmodules.biz.utils

import commonmodules.biz.network.Result

interface ICheckConflictsAbility {
    suspend fun checkConflicts() : Result<Unit>
}
