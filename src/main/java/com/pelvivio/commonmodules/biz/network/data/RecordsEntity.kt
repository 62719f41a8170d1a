/*
 * Holds one page of records plus its paging counts, with every field nullable and defaulting to
 * null when absent.
 */
package com.pelvivio.commonmodules.biz.network.data

data class RecordsEntity<T>(
    val records: List<T>? = null,
    val total: Int? = null,
    val size: Int? = null,
    val current: Int? = null,
    val searchCount: Boolean? = null,
    val pages: Int? = null
)
