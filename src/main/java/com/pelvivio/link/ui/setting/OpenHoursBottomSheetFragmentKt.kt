/*
 * Defines a file-private constant equal to the bottom sheet's argument key.
 */
package com.pelvivio.link.ui.setting

private const val ARG_PARAM1 = "param1"
