/*
 * Stateless marker row placed after each charge to separate rows.
 */
package com.pelvivio.link.ui.schedule.activityDetail

class OrderDetailDashLine
