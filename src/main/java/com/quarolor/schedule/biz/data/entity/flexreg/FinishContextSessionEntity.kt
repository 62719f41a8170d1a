/*
 * Holds a nullable receipt number, so callers must handle a missing value.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

data class FinishContextSessionEntity(
    val receiptNumber: String?
)
