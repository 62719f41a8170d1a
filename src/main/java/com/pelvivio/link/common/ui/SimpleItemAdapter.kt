/*
 * Adapts a list of items for a RecyclerView, with an optional header, footer and empty-state view
 * around them. Each real item's layout, view type and binding come from an ItemViewBinder, which
 * the secondary constructor builds from one layout resource and a binding lambda. When a header is
 * set, every adapter position is one ahead of its item index, so getItemViewType and
 * onBindViewHolder translate positions through getRealItemPosition. The header, footer and empty
 * views are held as fields and given fixed negative view types, so onCreateViewHolder wraps them
 * as they are instead of inflating a layout.
 */
package com.pelvivio.link.common.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * An generic list adapter for simple use
 *
 * @param items the list used for the adapter
 * @param mViewBinder A view binder for the adapter
 */
class SimpleItemAdapter<T>(items: List<T> = listOf(), private val mViewBinder: ItemViewBinder<T>) :
    ItemRecyclerViewAdapter<T, RecyclerView.ViewHolder>(items) {

    /**
     * Builds a binder that returns layoutRes for every view type, so all items share one layout
     * and getViewType keeps its default of 0.
     */
    constructor(
        @LayoutRes layoutRes: Int, items: List<T> = listOf(),
        bindAction: View.(itemRecyclerViewAdapter: ItemRecyclerViewAdapter<T, RecyclerView.ViewHolder>, t: T, position: Int) -> Unit
    ) : this(items, object : ItemViewBinder<T> {
        @LayoutRes
        override fun getLayout(viewType: Int): Int {
            return layoutRes
        }

        override val bindAction: (view: View, itemRecyclerViewAdapter: ItemRecyclerViewAdapter<T, RecyclerView.ViewHolder>, t: T, position: Int) -> Unit = bindAction
    })

    interface ItemViewBinder<T> {
        @LayoutRes
        fun getLayout(viewType: Int): Int
        // Defaults every item to type 0. Override it together with getLayout to mix layouts, and
        // keep the returned values out of the negative header, footer and empty types, which
        // onCreateViewHolder would otherwise treat as special rows.
        fun getViewType(item: T): Int = 0

        val bindAction: (view: View, itemRecyclerViewAdapter: ItemRecyclerViewAdapter<T, RecyclerView.ViewHolder>, t: T, position: Int) -> Unit
    }

    companion object {
        /**
         * The negative reserved types stay apart from the binder's own types, which default to 0.
         */
        const val ITEM_TYPE_NORMAL = 0

        const val ITEM_TYPE_HEADER = -1

        const val ITEM_TYPE_FOOTER = -2

        const val ITEM_TYPE_EMPTY = -3
    }

    private var mFooterView: View? = null

    private var mHeaderView: View? = null

    private var mEmptyView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_EMPTY -> {
                // The !! holds because getItemViewType returns this type only while mEmptyView is
                // set, and the same is true for the footer and header cases below.
                object : RecyclerView.ViewHolder(mEmptyView!!) {}
            }
            ITEM_TYPE_FOOTER -> {
                object : RecyclerView.ViewHolder(mFooterView!!) {}
            }
            ITEM_TYPE_HEADER -> {
                object : RecyclerView.ViewHolder(mHeaderView!!) {}
            }
            else -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(mViewBinder.getLayout(viewType), parent, false)
                object : RecyclerView.ViewHolder(itemView) {}
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType != ITEM_TYPE_HEADER && viewType != ITEM_TYPE_FOOTER && viewType != ITEM_TYPE_EMPTY) {
            // Special rows get no binding. Item rows are bound with the header offset removed, so
            // adapter position 3 with a header set binds item 2.
            super.onBindViewHolder(holder, getRealItemPosition(position))
            mViewBinder.bindAction.invoke(
                holder.itemView, this, getItem(getRealItemPosition(position)), getRealItemPosition(position)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The checks run in order: header, then footer, then empty. For example, with all three
        // views set and no items, the count is 3 and positions 0, 1 and 2 give HEADER, EMPTY and
        // FOOTER.
        if (mHeaderView != null && position == 0) {
            return ITEM_TYPE_HEADER
        } else if (mFooterView != null && position == itemCount - 1) {
            return ITEM_TYPE_FOOTER
        } else if (mEmptyView != null && items.isEmpty()) {
            return ITEM_TYPE_EMPTY
        }

        return mViewBinder.getViewType(getItem(getRealItemPosition(position)))
    }

    private fun getRealItemPosition(position: Int): Int {
        return if (mHeaderView != null) {
            position - 1
        } else {
            position
        }
    }

    override fun getItemCount(): Int {
        var itemCount = items.size
        // The empty view takes a row only while the list is empty, so it never appears beside real
        // items.
        if (mEmptyView != null && itemCount == 0) itemCount++
        if (mHeaderView != null) itemCount++
        if (mFooterView != null) itemCount++
        return itemCount
    }

    fun setHeaderView(header: View?) {
        mHeaderView = header
        // The header always sits at position 0, so the insert is announced there.
        notifyItemInserted(0)
    }

    fun setFooterView(footer: View?) {
        mFooterView = footer
        // Because itemCount is read after the field is set, it already includes the footer, so
        // itemCount - 1 is the footer's own position.
        notifyItemInserted(itemCount - 1)
    }

    fun getFooterView() = mFooterView

    fun removeFooterView() {
        mFooterView = null
        // Uses a full refresh instead of a single removal notice.
        notifyDataSetChanged()
    }

    fun setEmptyView(emptyView: View?) {
        mEmptyView = emptyView
        // Showing or hiding the empty row can shift other positions, so every row is refreshed.
        notifyDataSetChanged()
    }
}
