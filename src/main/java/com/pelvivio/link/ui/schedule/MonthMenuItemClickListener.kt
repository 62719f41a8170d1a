/*
 * When its menu item is clicked, switches the calendar data source to the month at the index it
 * was built with.
 */
package com.pelvivio.link.ui.schedule

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.pelvivio.calendarcomponent.inteface.AlkCalendarDataInterface

internal class MonthMenuItemClickListener(
    val index: Int,
    val popupMenu: PopupMenu,
    val scheduleFragment: ScheduleFragment,
    val dataSource: AlkCalendarDataInterface
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        dataSource.changeToMonthIndex(index)
        // Returning true marks the click as handled.
        return true
    }
}
