/*
 * Declares a refresh entry point that takes a completion callback from the caller.
 */
package com.pelvivio.link.ui.facility.tabs

interface IRefreshableFragment {
    fun doRefresh(complete:()->Unit)
}
