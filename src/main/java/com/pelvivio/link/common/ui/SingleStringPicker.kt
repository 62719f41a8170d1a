/*
 * Shows a list of strings in a bottom sheet and reports the string the user taps. The chaining
 * setters store the data list, listener and selected item on the fragment, so they are called
 * before the dialog is created. onCreateDialog inflates the sheet, dismisses the fragment when the
 * sheet is dragged to hidden, and fills a RecyclerView through an anonymous adapter. A row click
 * marks that row's TextView as selected, clears the other TextViews tracked in selectViewsList,
 * passes the string to the listener and closes the picker.
 */
package com.pelvivio.link.common.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SingleStringPicker : BottomSheetDialogFragment() {
    private var selectedItem: String? = null
    private var mDataList: List<String>? = null
    private var mListener: SingleSelectListener? = null

    interface SingleSelectListener {
        fun onSelectFinished(selected: String)
    }

    companion object {
        fun newInstance(): SingleStringPicker {
            return SingleStringPicker()
        }
    }


    fun setDataList(dataList: List<String>?): SingleStringPicker {
        mDataList = dataList
        return this
    }

    fun getDataList(): List<Any>? {
        return mDataList
    }

    fun setOnSelectListener(listener: SingleSelectListener?): SingleStringPicker {
        this.mListener = listener
        return this
    }

    fun setSelectedItem(selectedItem: String?): SingleStringPicker {
        this.selectedItem = selectedItem
        return this
    }

    /**
     * Collects every row TextView the adapter creates, so that a click can clear the selected
     * state of all the others by comparing tags.
     */
    private val selectViewsList = ArrayList<TextView>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val contentView = View.inflate(context, R.layout.single_picker_list_view, null)
        dialog.setContentView(contentView)
        // The cast expects the content view's parent to sit in a CoordinatorLayout, whose layout
        // params carry the bottom sheet behavior watched below.
        val layoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet fully down also dismisses the fragment, so no hidden
                    // dialog is left open.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        val pickerListView = contentView.findViewById<RecyclerView>(R.id.picker_list_view)
        pickerListView.layoutManager = LinearLayoutManager(context)
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int {
                    // A null list shows no rows instead of failing.
                    return if (mDataList != null) mDataList!!.size else 0
                }

                override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view: View = View.inflate(context, R.layout.single_selection_item, null)
                    return ViewHolder(view)
                }

                override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val holder: ViewHolder = viewHolder as ViewHolder
                    val item: String = mDataList!![position]
                    holder.option.text = item
                    // The tag stores the string so that the click handler and the clearing loop
                    // can match rows by text rather than by position. Rows with equal text count
                    // as the same selection.
                    holder.option.tag = item
                }

                private inner class ViewHolder internal constructor(val mView: View) :
                    RecyclerView.ViewHolder(mView) {
                    val option: TextView

                    init {
                        mView.setOnClickListener(true) {
                            // This is looked up from mView at click time and resolves to the same
                            // TextView as option.
                            val view: TextView = mView.findViewById<TextView>(R.id.options_item)
                            view.isSelected = true
                            val selected: String = view.tag as String
                            for (tv in selectViewsList) {
                                if (tv.tag as String != selected) {
                                    tv.isSelected = false
                                }
                            }
                            // Reports the tapped string first and only then closes the sheet.
                            mListener!!.onSelectFinished(selected)
                            dismiss()
                        }
                        option = mView.findViewById(R.id.options_item)
                        // Each view is registered when its holder is created, not each time it is
                        // bound. Holders are reused as rows scroll, so the list holds one entry
                        // per holder.
                        selectViewsList.add(option)
                    }
                }
            }
        pickerListView.adapter = adapter
        return dialog
    }
}
