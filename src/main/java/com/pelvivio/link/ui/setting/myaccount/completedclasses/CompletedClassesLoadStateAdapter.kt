/*
 * Shows a paging load-state row, creating a LoadStateViewHolder for each state and rebinding it
 * whenever the load state changes.
 */
package com.pelvivio.link.ui.setting.myaccount.completedclasses

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

class CompletedClassesLoadStateAdapter() : LoadStateAdapter<LoadStateViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        return LoadStateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }


}
