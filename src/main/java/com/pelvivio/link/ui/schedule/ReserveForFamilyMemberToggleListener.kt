/*
 * Reacts to picking a family member by saving its id, updating the selection, scrolling to the top
 * and then reloading schedules.
 */
package com.pelvivio.link.ui.schedule

import androidx.core.widget.NestedScrollView
import com.pelvivio.link.R
import com.quarolor.schedule.biz.data.entity.IScrollItemImplFamilyMemberEntity
import com.quarolor.schedule.ui.IScrollItem
import timber.log.Timber

internal class ReserveForFamilyMemberToggleListener(val scheduleFragment: ScheduleFragment) : (IScrollItem) -> Unit {
    override fun invoke(item: IScrollItem) {
        Timber.d(item.name())
        scheduleFragment.viewModel.saveState(memberId = item.id())
        (item as? IScrollItemImplFamilyMemberEntity)?.let {
            scheduleFragment.updateSelectedFamilyMember(it)
        }
        // Posting defers the scroll until the view's message queue runs it.
        scheduleFragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.post {
            scheduleFragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.fling(0)
            scheduleFragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.smoothScrollTo(0, 0)
        }
        scheduleFragment.loadSchedules()
    }
}
