/*
 * Holds a load-state row with its own inflated layout. Its progress bar shows only while loading
 * and is hidden for both the not-loading and error states.
 */
package com.pelvivio.link.ui.setting.myaccount.completedclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.link.R

class LoadStateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.load_state_item, parent, false)
) {
    fun bind(loadState: LoadState) = with(itemView) {
        if (loadState is LoadState.Loading) findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        else findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }
}
