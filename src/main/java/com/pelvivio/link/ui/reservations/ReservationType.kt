/*
 * Kind of reservation; the stored int values are 0 and 2, not ordinals.
 */
package com.pelvivio.link.ui.reservations

enum class ReservationType(val value: Int) {
    ACTIVITY(0),
    EQUIPMENT(2)
}
