/*
 * Request body that Gson serializes with the session id under the context_session_id key.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

import com.google.gson.annotations.SerializedName

data class FinishContextSessionRequestBody(
    @SerializedName("context_session_id")
    val contextSessionId: String
): IRequestBody
