/*
 * Groups two non-null lists of equipment summaries, one of available items and one of recommended
 * items.
 */
package com.quarolor.facility.biz.data.entity

data class FacilityRecommendationEntity (
        val availables: List<EquipmentSummaryEntity>,
        val recommendations: List<EquipmentSummaryEntity>
    )
