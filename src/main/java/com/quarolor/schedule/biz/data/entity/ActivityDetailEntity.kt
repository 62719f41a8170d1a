/*
 * Carries the full detail of one activity as an immutable value, with every field except the id
 * nullable, covering schedule times, eligibility messages, family members and fees.
 */
package com.quarolor.schedule.biz.data.entity

/**
 * The last two parameters have defaults, so callers may omit them: false and null mean not
 * reservable, with no stated reason.
 */
data class ActivityDetailEntity(
    val id: Int,
    val activityName: String?,
    val availableSpots: Int?,
    val centerName: String?,
    val facilityName: String?,
    val endDateTime: Long?,
    val facilityId: Int?,
    val favoriteId: Int?,
    val activityType: Int?,
    val imageUrl: String?,
    val reserved: Boolean?,
    val unqualifiedMessage: String?,
    val startDateTime: Long?,
    val waitlisted: Boolean?,
    val activityDesc: String?,
    val eligibleMembers: List<FamilyMemberEntity>?,
    val unqualifiedMessages: List<String>?,
    val eligibleMessages: List<String>?,
    val needToPay: Boolean?,
    val dropInFeeAmount: Float?,
    val startingPricePerDay: Float?,
    val fees: List<Fee>?,
    val canReserveNow: Boolean = false,
    val cannotReserveReason:String? = null,
)
