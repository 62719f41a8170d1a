package com.pelvivio.link.ui.reservations

/**
 * Private to this file, so the equipment sheet declares its own key of the same name.
 */
private const val ARG_PARAM1 = "param1"
