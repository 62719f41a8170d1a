/*
 * Stateless marker row placed between the fee rows and the total.
 */
package com.pelvivio.link.ui.schedule.activityDetail

class OrderDetailLine
