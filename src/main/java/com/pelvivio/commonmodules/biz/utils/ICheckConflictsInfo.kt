/*
 * Supplies the time range and customer id for a conflict check.
 */
package com.pelvivio.commonmodules.biz.utils

interface ICheckConflictsInfo {
  fun start(): Long

  fun end(): Long

  fun customerId(): Int
}
