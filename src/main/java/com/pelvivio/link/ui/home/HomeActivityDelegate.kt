/*
 * Declares calls for showing or hiding the bottom navigation and selecting one of its items.
 */
package com.pelvivio.link.ui.home

interface HomeActivityDelegate {
    fun showBottomNav(show: Boolean)

    fun selectBottomNavMenu(itemId: Int)
}
