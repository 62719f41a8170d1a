/*
 * Base RecyclerView adapter holding an item list and routing row clicks to one optional listener.
 * Subclasses create holders and must call super.onBindViewHolder so that click wiring happens.
 * Setting or appending items swaps in a new list and refreshes every row.
 */
package commonmodules.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.ui.views.setOnClickListener

abstract class ItemRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(private var mItems: List<T>) :
    RecyclerView.Adapter<VH>() {

    private var mOnItemClickListener: ((T) -> Unit)? = null
    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        val item = getItem(position)

        view.tag = item
        view.setOnClickListener(true) { _: View? ->
            mOnItemClickListener?.invoke(item)
        }
    }

    override fun getItemCount(): Int = mItems.size

    fun getItem(position: Int): T = mItems[position]

    fun addItems(items: List<T>) {
        mItems = mItems + items
        notifyDataSetChanged()
    }

    fun setItems(items: List<T>) {
        mItems = items
        notifyDataSetChanged()
    }


    fun onItemClick(listener: (T) -> Unit) {
        mOnItemClickListener = listener
    }

}
