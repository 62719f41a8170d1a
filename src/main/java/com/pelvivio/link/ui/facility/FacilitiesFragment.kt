/*
 * Hosts a facilities screen that combines a week calendar, a centre filter and two tabbed pages
 * (equipment and facilities) in a pager that cannot be swiped. The selected date and centre live
 * in an activity-scoped view model that the pages can share. Picking a date, picking a centre,
 * switching tabs or pulling to refresh all end in loadData, which asks the pager adapter to reload
 * the current page and then stops the refresh spinner. The calendar has to be built first in
 * onViewCreated, because the month picker reads dataSource and monthArray, which it fills.
 */
package com.pelvivio.link.ui.facility

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.pelvivio.calendarcomponent.inteface.AlkCalendarDataInterface
import com.pelvivio.calendarcomponent.inteface.AlkCalendarViewFactory
import com.pelvivio.calendarcomponent.inteface.CalendarDateChangeListener
import com.pelvivio.calendarcomponent.inteface.WeekCalendarView
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource
import com.pelvivio.calendarcomponent.ui.ICalendarParent
import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter
import com.pelvivio.commonmodules.biz.utils.DateHelper
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.ui.facility.tabs.FacilitiesPageAdapter
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.biz.user.model.IActiveUserForOrg
import commonmodules.ui.ErrorHelper

import java.time.LocalDate
import java.util.Calendar

import com.pelvivio.link.common.ui.getDpToPx

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.android.x.closestDI

class FacilitiesFragment : Fragment(), DIAware, ICalendarParent {

    /**
     * Group ids for the popup menu items. Both are 1, but each popup holds only its own items, so
     * they never share a menu.
     */
    companion object {
        const val MONTH_MENU_GROUP_ID = 1
        const val CENTER_MENU_GROUP_ID = 1
    }

    override val di: DI by closestDI()

    /**
     * Assigned in setupWeekCalendar. It must run before showDatePicker can read it, or the
     * lateinit access throws.
     */
    override lateinit var dataSource: AlkCalendarDataSource
    /**
     * Month labels from the data source. A list index matches the index passed to
     * changeToMonthIndex.
     */
    private var monthArray: ArrayList<String>? = null
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_facilities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so that dataSource and the initial date exist before any listener below can
        // use them.
        setupWeekCalendar()

        this.requireView().findViewById<TextView>(R.id.common_calendar)?.setOnClickListener(true) {
            showDatePicker(this.dataSource)
        }

        this.requireView().findViewById<SwipeRefreshLayout>(R.id.facility_refresh)
            ?.setOnRefreshListener {
                // Reloads whichever tab is selected, so a pull refreshes only the visible page.
                this.requireView().let {
                    val index = it.findViewById<TabLayout>(R.id.facility_tab).selectedTabPosition

                    loadData(index)
                }
            }
        setupCenterFilter(this.viewModel.centerFilter, this.requireView().findViewById<TextView>(R.id.filter_center))
        // Calendar.MONTH counts from zero, so January (0) is shown as "1/" followed by the year.
        this.viewModel.date.observe(this.viewLifecycleOwner) {
            this.requireView().findViewById<TextView>(R.id.common_calendar)?.text =
                "${it.get(Calendar.MONTH) + 1}/${it.get(Calendar.YEAR)}"
        }

        this.viewPagerAdapter = FacilitiesPageAdapter(this)
        this.requireView().findViewById<ViewPager2>(R.id.facility_tab_viewpager)?.adapter = this.viewPagerAdapter
        // Swiping is turned off, so the page changes only through tab taps, which go through the
        // listener below.
        this.requireView().findViewById<ViewPager2>(R.id.facility_tab_viewpager)?.isUserInputEnabled = false

        // The mediator names the tabs by position. Any position other than 0 or 1 is left without
        // text.
        TabLayoutMediator(this.requireView().findViewById<TabLayout>(R.id.facility_tab), this.requireView().findViewById<ViewPager2>(R.id.facility_tab_viewpager)) { tab, position ->
            when(position) {
                0 -> {
                    tab.text = resources.getString(R.string.equipment)
                }
                1 -> {
                    tab.text = resources.getString(R.string.facilities)
                }
            }
        }.attach()

        this.requireView().findViewById<TabLayout>(R.id.facility_tab)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Switching tabs reloads the newly shown page under the current date and centre.
            override fun onTabSelected(tab: TabLayout.Tab) {
                this@FacilitiesFragment.doSwipeToRefresh(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

    // activity-scoped view model, built by the factory bound in DI
    private val viewModel: FacilitiesViewModel by activityViewModels { direct.instance() }
    private lateinit var viewPagerAdapter: FacilitiesPageAdapter

    /**
     * Reports centre-list load failures, limits the filter label's width, and builds the centre
     * popup on each click so it shows the current list and selection.
     */
    private fun setupCenterFilter(centerFilter: ICenterFilter, textView: TextView?) {
        centerFilter.centerListResult.observe(viewLifecycleOwner) {
            if (it is Result.Error) {
                ErrorHelper(this.context, it.error).showError()
            }
        }

        // The label may take the row width minus the arrow icon and a 20dp gap. For example, a
        // 300px row with a 24px icon at density 2 gives 300 − 24 − 40 = 236px.
        this.requireView().findViewById<LinearLayout>(R.id.facility_list_filter)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            textView?.maxWidth = this.requireView().findViewById<LinearLayout>(R.id.facility_list_filter).width - this.requireView().findViewById<IconTextView>(R.id.filter_down).width - 20.getDpToPx()
        }


        this.requireView().findViewById<LinearLayout>(R.id.facility_list_filter)?.setOnClickListener(true) {
            // The list is read at click time, not at setup, so centres loaded later still appear.
            val centers = centerFilter.centerList

            // setup the popup menu
            val popupMenu = PopupMenu(this.requireContext(), this.requireView().findViewById<LinearLayout>(R.id.facility_list_filter))

            // Each item's id is its list index. The selected centre, matched by id, is tinted
            // colorPrimary and the rest text_color_2.
            centers.forEachIndexed { index, center ->
                val menuItem = popupMenu.menu.add(CENTER_MENU_GROUP_ID, index, Menu.NONE, center.name)
                val spannedItem = SpannableString(center.name)
                val color =
                    resources.getColor(if (centerFilter.selectedCenter.id == center.id) R.color.colorPrimary else R.color.text_color_2)
                spannedItem.setSpan(ForegroundColorSpan(color), 0, spannedItem.length, 0)
                menuItem.title = spannedItem

                // Choosing a centre stores it on the shared filter, updates the label and reloads
                // the current tab.
                menuItem.setOnMenuItemClickListener {
                    centerFilter.selectedCenter = center
                    textView?.text = center.name
                    this.quickSwipeToRefresh()
                    true
                }
            }

            popupMenu.show()
        }

        // Shows the centre already selected when the view is created.
        textView?.text = centerFilter.selectedCenter.name
    }

    private fun showDatePicker(dataSource: AlkCalendarDataInterface) {
        // With no list, or just one month, there is nothing to choose, so no menu is shown.
        if (this.monthArray == null || (this.monthArray?.count() ?: 0) <= 1) {
            return
        }
        // setup the popup menu
        PopupMenu(this.requireContext(), this.requireView().findViewById<TextView>(R.id.common_calendar)).apply {
            this@FacilitiesFragment.monthArray?.forEachIndexed { index, monthString ->
                this.menu.add(MONTH_MENU_GROUP_ID, index, Menu.NONE, monthString).setOnMenuItemClickListener {
                    // Lets the data source move the calendar to the chosen month.
                    dataSource.changeToMonthIndex(index)
                    true
                }
            }
        }.show()
    }

    /**
     * Starts the calendar at today's date. It uses the server's start of day when a context is
     * available, else the device clock. It then builds the data source up to one less than the
     * user's reservedFurthestDate, attaches it to the week view and listens for taps.
     */
    private fun setupWeekCalendar() {
        //get current time
        var milliseconds: Long? = null
        this.context?.let {
            milliseconds = ServerTimeManager.currentDateStart(it)
        }
        val today = Calendar.getInstance()
        milliseconds?.let { today.timeInMillis = it }
        // postValue hands the value to the main thread later. The month label observer updates
        // once that value arrives.
        this.viewModel.date.postValue(today)
        // Turns the Calendar into a LocalDate in the Calendar's own time zone, which is the
        // starting day the data source expects.
        val todayDate = today.toInstant().atZone(today.timeZone.toZoneId()).toLocalDate()

        val user: IActiveUserForOrg by instance()

        // The helper is built with the organisation's time zone, and the heading date is formatted
        // through it.
        val helper by lazy { DateHelper(user.orgTimeZone) }

        this.requireView().findViewById<TextView>(R.id.common_date)?.text =
            helper.orgDateStringFromTimestamp(today.timeInMillis, "MMM d")

        //build calendar data source
        this.dataSource = AlkCalendarViewFactory.createCalendarDataSource(
            todayDate, user.reservedFurthestDate - 1
        )

        //set data source to calendar view
        val calendarView = this.requireView().findViewById<WeekCalendarView>(R.id.weekCalendar)
        calendarView.initWeekData(this.childFragmentManager, dataSource)

        //observe clicked date
        dataSource.setDateChangeListener(object : CalendarDateChangeListener {
            // A tapped day becomes the shared date, and then the visible tab reloads for that day.
            override fun didSelectDate(selectDate: LocalDate) {
                this@FacilitiesFragment.saveSelectedDate(selectDate)
                this@FacilitiesFragment.quickSwipeToRefresh()
            }
        })

        // store months to display in the month picker
        this.monthArray = dataSource.monthList
    }


    /**
     * Turns the calendar's LocalDate into a timestamp through the organisation time zone helper,
     * updates the day heading and publishes the new date to the view model.
     */
    private fun saveSelectedDate(selectedDate: LocalDate) {
        //convert localDate to millisecond and save selected date
        val user: IActiveUserForOrg by instance()
        val helper by lazy { DateHelper(user.orgTimeZone) }
        val selectedTime = Calendar.getInstance()
        // LocalDate's string form is ISO yyyy-MM-dd, which matches the pattern given here.
        selectedTime.timeInMillis = helper.dateToTimestamp("$selectedDate", "yyyy-MM-dd")
        this.requireView().findViewById<TextView>(R.id.common_date)?.text =
            helper.orgDateStringFromTimestamp(selectedTime.timeInMillis, "MMM d")
        viewModel.date.postValue(selectedTime)
    }

    /**
     * The adapter reloads the page at this index. The callback turns off the swipe spinner once
     * the reload ends.
     */
    private fun loadData(index: Int) {
        this.viewPagerAdapter.refreshFragment(index) {
            this.requireView().findViewById<SwipeRefreshLayout>(R.id.facility_refresh)?.isRefreshing = false
        }
    }

    fun doSwipeToRefresh(index: Int){
        this.loadData(index)
    }

    /**
     * Reloads whatever tab is currently selected. Date and centre changes use this so the visible
     * page reflects the new filter.
     */
    fun quickSwipeToRefresh() {
        this.requireView().findViewById<TabLayout>(R.id.facility_tab)?.selectedTabPosition?.let {
            this.doSwipeToRefresh(it)
        }
    }
}
