/*
 * Opens the center and category filter sheet on click. It builds the sheet from the shared Ref
 * lists, or reuses a stored sheet when one exists. Applying a choice writes the ids into the view
 * model, sets both label texts and reloads schedules.
 */
package com.pelvivio.link.ui.schedule

import android.view.View
import android.widget.TextView
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.link.R
import kotlin.jvm.internal.Ref

internal class ScheduleFilterClickListener(
    val scheduleFragment: ScheduleFragment,
    val centers: Ref.ObjectRef<List<CenterEntity>?>,
    val categories: Ref.ObjectRef<List<CategoryEntity>?>,
    val filterCenter: TextView?,
    val filterCategory: TextView?
) : (View?) -> Unit {
    override fun invoke(view: View?) {
        if (scheduleFragment.bottomSheet == null) {
            val sheet = ScheduleBottomSheetFragment.newInstance(centers.element, categories.element)
            sheet.setOnApplyListener { center, category ->
                scheduleFragment.viewModel.centerId = center?.first ?: scheduleFragment.viewModel.currentCenter?.id
                scheduleFragment.viewModel.categoryId = category?.first
                // Blank or missing names fall back to the current center name and the
                // all-categories string.
                filterCenter?.text = if (!center?.second.isNullOrBlank()) center?.second else scheduleFragment.viewModel.currentCenter?.name
                filterCategory?.text = if (!category?.second.isNullOrBlank()) category?.second else sheet.getString(R.string.all_categories)
                scheduleFragment.loadSchedules()
            }

            // The sheet is kept for reuse only when there is more than one center and at least one category
            if (centers.element != null && categories.element != null && categories.element!!.isNotEmpty() && centers.element!!.size > 1) {
                scheduleFragment.bottomSheet = sheet
            }
            // A sheet that is not stored is rebuilt on the next click, because bottomSheet stays
            // null.
            sheet.show(scheduleFragment.childFragmentManager, scheduleFragment.javaClass.simpleName)
        } else {
            scheduleFragment.bottomSheet?.show(
                scheduleFragment.childFragmentManager, scheduleFragment.javaClass.simpleName
            )
        }
    }
}
