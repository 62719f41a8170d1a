/*
 * Tolerance below which float amounts count as zero and rows are hidden.
 */
package com.pelvivio.link.ui.schedule.activityDetail

const val MIN_FLOAT = 0.0001f
