/*
 * Fills one schedule row from a ScheduleEntity: name, facility, time range, a day-crossing badge,
 * price and a reserve action view, then hands the row to the fragment to pick its reservation
 * state. The member passed to the reserve action comes from the fragment's view model.
 */
package com.pelvivio.link.ui.schedule

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.ui.schedule.activityDetail.ReserveActionView
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.ui.detail.IReserveActionWrapperImplList
import commonmodules.biz.user.model.IActiveUserForOrg

/**
 * Binds one schedule row. The adapter and position parameters are unused here, and the date
 * helper and org are read on every bind.
 */
internal class ScheduleItemBinder(
    private val fragment: ScheduleFragment,
    private val dateHelper: DateHelper,
    private val org: IActiveUserForOrg
) : (View, ItemRecyclerViewAdapter<ScheduleEntity, RecyclerView.ViewHolder>, ScheduleEntity, Int) -> Unit {
    override operator fun invoke(root: View, adapter: ItemRecyclerViewAdapter<ScheduleEntity, RecyclerView.ViewHolder>, item: ScheduleEntity, position: Int) {
        root.findViewById<TextView>(R.id.common_name)?.apply {
            text = item.activityName ?: ""
        }
        root.findViewById<TextView>(R.id.schedule_location)?.apply {
            text = item.facilityName ?: ""
        }
        // Null timestamps fall back to 0L, and both ends are formatted as 12-hour times with AM/PM
        // by the supplied helper.
        val startTime = dateHelper.orgDateStringFromTimestamp(item.startDateTime ?: 0L, "h:mm a")
        val endTime = dateHelper.orgDateStringFromTimestamp(item.endDateTime ?: 0L, "h:mm a")
        // The badge text reads "+N" with this count, and its container is shown only when the
        // count is above zero, so same-day rows hide it.
        val crossDays = dateHelper.crossDays(item.startDateTime ?: 0L, item.endDateTime ?: 0L)
        root.findViewById<TextView>(R.id.schedule_time)?.apply {
            text = "$startTime - $endTime"
        }

        root.findViewById<TextView>(R.id.cross_days)?.apply {
            text = "+$crossDays"
        }

        root.findViewById<FrameLayout>(R.id.cross_days_container)?.apply {
            visibility = if (crossDays > 0) View.VISIBLE else View.GONE
        }

        root.findViewById<TextView>(R.id.schedule_price)?.apply {
            // A null price would format as "null" here; the container below is hidden in that
            // case, so the text is never seen.
            text = "$" + "%.2f".format(item.startingPricePerDay)
        }

        root.findViewById<LinearLayout>(R.id.schedule_price_container)?.apply {
            isVisible = item.startingPricePerDay != null
        }

        val organizerTimezone = org.orgTimeZone
        // If no family member is selected, the customer is used as the member for the reserve
        // action.
        val member = fragment.viewModel.selectFamilyMember ?: fragment.viewModel.customerAsSelectedFamilyMember()
        val selection = IReserveActionWrapperImplList(item, organizerTimezone, member)
        root.findViewById<ReserveActionView>(R.id.reservation_action_view)?.apply {
            setData(selection, ShowScheduleListReloadAction(fragment), ShowScheduleListProgressListener(fragment))
        }

        // The first matching branch wins, so order sets priority: a not-eligible message outranks
        // reserved, reserved outranks cancelled, and so on. Null flags default to not reserved,
        // available and reservable now, so an item with all flags null falls through to
        // showNormal.
        if (item.unqualifiedMessage != null) {
            fragment.showNotEligible(root)
        } else if (item.reserved ?: false) {
            fragment.showReserved(root)
        } else if (!(item.available ?: true)) {
            fragment.showCancelled(root)
        } else if (!(item.canReserveNow ?: true)) {
            fragment.showNotReserved(root, item.cornerTagMessage, item.availableSpots, item.waitlisted ?: false)
        } else {
            fragment.showNormal(root, item.availableSpots, item.waitlisted ?: false)
        }

        item.needToPay
    }
}
