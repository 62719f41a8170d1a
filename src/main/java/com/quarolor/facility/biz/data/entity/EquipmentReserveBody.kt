/*
 * Carries an equipment reservation request; Gson reads and writes its fields under the snake_case
 * JSON keys named in the annotations.
 */
package com.quarolor.facility.biz.data.entity

import com.google.gson.annotations.SerializedName

data class EquipmentReserveBody(
    @SerializedName("equipment_id") val equipmentId: Int,
    @SerializedName("start_time") val startTime: Long,
    @SerializedName("end_time") val endTime: Long
    )
