/*
 * Describes an organization whose text fields may be null; isCa is mutable and defaults to false.
 */
package com.pelvivio.link.biz.setting.org.data.entity

data class SelectOrgEntity(
    val id : Int,
    val name: String?,
    val customizedName: String?,
    val code: String?,
    val logoUrl: String?,
    val country: String?,
    val timeZone: String?,
    var isCa: Boolean = false
)
