/*
 * Bottom sheet that lists opening hours, one row per entry with its weekday and times. newInstance
 * turns each item view model into a Parcelable and stores the array in the arguments. onCreate
 * rebuilds view models from that array, and onActivityCreated, which runs once the inflated view
 * exists, binds them to the list and makes the cancel icon dismiss the sheet.
 */
package com.pelvivio.link.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.ui.setting.OpenHoursItemViewModel

class OpenHoursBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Stays null when there are no arguments or no array, in which case no adapter is set.
     */
    private var openHours: List<OpenHoursItemViewModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance; a missing array yields null. An
            // array restored from a parcel is a plain Parcelable array, so each item is cast.
            openHours = it.getParcelableArray("param1")?.map { OpenHoursItemViewModel(it as OpeningHoursEntity) }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_open_hours_bottom_sheet, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        openHours?.let {
            // requireView is valid here because onCreateView always returns an inflated layout
            // before this callback.
            val list = requireView().findViewById<RecyclerView>(R.id.open_hour_list)
            list.adapter = createOpenHoursAdapter(it)
        }

        // The cancel icon closes the sheet through dismiss.
        requireView().findViewById<IconTextView>(R.id.cancel_button_bottom_sheet)?.setOnClickListener(true) {
            dismiss()
        }

    }

    /**
     * Each row gets its weekday label and time range from the item's own formatting methods.
     */
    private fun createOpenHoursAdapter(data: List<OpenHoursItemViewModel>): SimpleItemAdapter<OpenHoursItemViewModel> {
        return SimpleItemAdapter(R.layout.select_center_open_hours_item, data) { _, item, _ ->
            val dateText = findViewById<TextView>(R.id.text_weekday)
            dateText.text = item.dateString()
            val timeText = findViewById<TextView>(R.id.text_times)
            timeText.text = item.timeString()
        }
    }

    companion object {
        /**
         * Lets Java callers reach newInstance as a static method.
         */
        @JvmStatic
        fun newInstance(openHours: List<OpenHoursItemViewModel>) =
            OpenHoursBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    // onCreate casts every element back to OpeningHoursEntity, so toParcelable
                    // must yield that type or restoring the arguments throws.
                    putParcelableArray("param1", openHours.map { it.toParcelable()}.toTypedArray())
                }
            }
    }
}
