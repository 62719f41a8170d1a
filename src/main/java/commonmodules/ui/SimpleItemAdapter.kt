/*
 * Adapter that delegates layout choice, view typing and binding to an ItemViewBinder, so callers
 * can describe rows without writing a ViewHolder class. Each row inflates the binder's layout for
 * its view type into a bare anonymous holder. Binding first runs the base click wiring, then calls
 * bindAction with the row view, item and position.
 */
package commonmodules.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class SimpleItemAdapter<T>(
    items: List<T> = emptyList(), private val mViewBinder: ItemViewBinder<T>
) : ItemRecyclerViewAdapter<T, RecyclerView.ViewHolder>(items) {

    interface ItemViewBinder<T> {

        fun getLayout(viewType: Int): Int
        fun getViewType(item: T): Int = 0
        val bindAction: ((view: View, item: T, position: Int) -> Unit)

    }

    /**
     * Single-layout shortcut: wraps layoutRes and bindAction in a binder whose getViewType stays
     * at the default 0, so every row uses layoutRes.
     */
    constructor(layoutRes: Int, items: List<T> = emptyList(), bindAction: ((view: View, item: T, position: Int) -> Unit)) : this(
        items, object : ItemViewBinder<T> {
            override val bindAction: (view: View, item: T, position: Int) -> Unit
                get() = bindAction

            override fun getLayout(viewType: Int): Int = layoutRes
        }
    )


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(mViewBinder.getLayout(viewType), parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemViewType(position: Int): Int = mViewBinder.getViewType(getItem(position))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        mViewBinder.bindAction(holder.itemView, getItem(position), position)
    }

}
