package com.pelvivio.link.common.ui

import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import java.util.Collections

/**
 * Base generic adapter for RecyclerView
 *
 * @constructor
 * Takes the initial list of items
 */
abstract class ItemRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(mItems: List<T>) : RecyclerView.Adapter<VH>() {
    /**
     * The list is only ever replaced, never changed in place, so lists passed in by callers are
     * not modified by the adapter.
     */
    private var mItems: List<T> = mItems

    /**
     * Return [mItems]
     */
    val items get() = mItems

    /**
     * Item click listener, return model of item
     */
    private var mOnItemClickListener: ((T) -> Unit)? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        // judge exceed position
        if (position >= items.size) {
            return
        }

        val itemView = holder.itemView
        val item = getItem(position)
        // Storing the item as the view's tag lets other code read the bound model straight from
        // the view.
        itemView.tag = item
        itemView.setOnClickListener(true) {
            // pass model of item to [mOnItemClickListener]
            item?.let {
                mOnItemClickListener?.invoke(it)
            }
        }
    }

    override fun getItemCount(): Int = mItems.size

    /**
     * Get the item (model) at [position]
     */
    fun getItem(position: Int): T = mItems[position]

    /**
     * Add [items] to the RecyclerView
     */
    fun addItems(items: List<T>) {
        // This builds a new list rather than appending to the held one.
        mItems = mItems + items
        notifyDataSetChanged()
    }

    /**
     * Set [items] for RecyclerView
     */
    fun setItems(items: List<T>) {
        mItems = items
        notifyDataSetChanged()
    }

    /**
     * Remove item on [position] in RecyclerView
     */
    fun removeItem(position: Int) {
        val temp = ArrayList(mItems)
        temp.removeAt(position)
        mItems = temp
        notifyItemRemoved(position)
    }

    /**
     * Remove [item] in RecyclerView
     */
    fun removeItem(item: T) {
        val temp = ArrayList(mItems)
        // The index is captured before removal, since the item cannot be found afterwards.
        val pos = temp.indexOf(item)
        temp.remove(item)
        mItems = temp
        notifyItemRemoved(pos)
    }

    /**
     * callback on click event for item
     */
    fun onItemClick(listener: (T) -> Unit) {
        mOnItemClickListener = listener
    }

    /**
     * Swap item position in RecyclerView
     */
    fun swapItems(fromPosition: Int, toPosition: Int) {
        val temp = ArrayList(mItems)
        // Adjacent swaps shift the items in between by one, making this a move. For example,
        // [a,b,c,d] moved from 1 to 3 becomes [a,c,d,b], which matches notifyItemMoved.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(temp, i, i.plus(1))
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(temp, i, i.minus(1))
            }
        }
        mItems = temp
        notifyItemMoved(fromPosition, toPosition)
    }
}
