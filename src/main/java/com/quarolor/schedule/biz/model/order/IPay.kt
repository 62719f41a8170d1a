/*
 * Payment contract that pays a session and returns a String Result.
 */
package com.quarolor.schedule.biz.model.order

import commonmodules.biz.network.Result

interface IPay {
    suspend fun pay(sessionId: String, saveForFutureUse: Boolean): Result<String>
}
