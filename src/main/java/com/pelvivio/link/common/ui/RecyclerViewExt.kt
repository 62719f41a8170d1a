/*
 * Adds a scroll listener that calls a load-more callback once the last adapter item is completely
 * visible.
 */
package com.pelvivio.link.common.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Set onLoadMoreListener for RecyclerView
 */
fun RecyclerView.setOnLoadMoreListener(listener: () -> Unit) {
    // The cast happens once here, so a layout manager set later is not seen.
    val manager = layoutManager as? LinearLayoutManager
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val lastVisibleItemPosition = manager?.findLastCompletelyVisibleItemPosition() ?: 0
            val totalCount = adapter?.itemCount ?: 0
            // This is checked on every scroll event, so the listener can fire repeatedly. An empty
            // list gives -1 and never matches.
            if (lastVisibleItemPosition == totalCount - 1) {
                listener()
            }
        }
    })
}
