/*
 * Upgrade-check payload; rule is nullable, so callers must handle its absence.
 */
package com.pelvivio.commonmodules.biz.network

data class VersionUpdateEntity(
    val rule: RuleEntity?
)
