/*
 * Request body whose fields Gson serializes under snake_case keys such as payment_session_id;
 * every field must be supplied except paymentTypeId, which defaults to 3.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

import com.google.gson.annotations.SerializedName

data class FinishContextSessionRequestBodyPay(
    @SerializedName("context_session_id")
    val contextSessionId: String,
    @SerializedName("payment_type_id")
    val paymentTypeId: Int = 3,
    @SerializedName("save_for_future_use")
    val saveForFutureUse: Boolean,
    @SerializedName("payment_session_id")
    val paymentSessionId: String
): IRequestBody
