/*
 * Upgrade rule with prompt text; displayOnce and needUpgrade default to false.
 */
package com.pelvivio.commonmodules.biz.network

data class RuleEntity(
    val id: Int? = -1,
    val title: String? = "",
    val message: String? = "",
    val displayOnce: Boolean = false,
    val needUpgrade: Boolean = false
)
