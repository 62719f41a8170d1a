/*
 * Drives WeekCalendarView inside a Robolectric activity. A host fragment creates the view, gives
 * it a data source that starts on START and spans a given number of days, and records every date
 * the listener reports. One test taps a day cell in the first week's grid. The other moves the
 * week pager and jumps months through the data source, then checks the dates selected in order.
 * idle() drains the main looper so fragment transactions and posted work finish before each
 * assertion.
 */
package com.pelvivio.calendarcomponent

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pelvivio.calendarcomponent.inteface.AlkCalendarViewFactory
import com.pelvivio.calendarcomponent.inteface.CalendarDateChangeListener
import com.pelvivio.calendarcomponent.inteface.WeekCalendarView
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource
import com.pelvivio.calendarcomponent.ui.ICalendarParent
import com.pelvivio.calendarcomponent.ui.WeekFragment
import com.pelvivio.calendarcomponent.ui.WeekPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WeekCalendarViewTest {

    /** Hosts the calendar the way ScheduleFragment and FacilitiesFragment do. */
    class HostFragment(private val days: Int) : Fragment(), ICalendarParent {
        /**
         * Set only in onViewCreated, so it can be read only after the host's view exists.
         */
        override lateinit var dataSource: AlkCalendarDataSource
        lateinit var calendar: WeekCalendarView
        /**
         * Dates in the order the listener reports them.
         */
        val selected = arrayListOf<LocalDate>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
            calendar = WeekCalendarView(requireContext())
            return calendar
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            dataSource = AlkCalendarViewFactory.createCalendarDataSource(START, days)
            // The listener is attached after initWeekData, so only selections reported from then
            // on are recorded.
            calendar.initWeekData(childFragmentManager, dataSource)
            dataSource.setDateChangeListener(object : CalendarDateChangeListener {
                override fun didSelectDate(selectDate: LocalDate) {
                    selected.add(selectDate)
                }
            })
        }
    }

    private fun host(days: Int): HostFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The AppCompat theme is set before setup runs onCreate, so the views inflate under
        // AppTheme.
        controller.get().setTheme(com.pelvivio.link.R.style.AppTheme)
        val activity = controller.setup().get()
        val host = HostFragment(days)
        // commitNow attaches the host synchronously, and idle() then lets the pager create its
        // week fragments.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        idle()
        return host
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Relies on the week pager being child 1 of WeekCalendarView.
     */
    private fun pager(host: HostFragment) = host.calendar.getChildAt(1) as WeekPager

    @Test
    fun tappingADaySelectsItAndCirclesIt() {
        val host = host(30)
        // The WeekFragment whose POS_KEY is 0 shows the first week, the one starting on START.
        val week = host.childFragmentManager.fragments.filterIsInstance<WeekFragment>()
            .first { it.requireArguments().getInt(WeekFragment.POS_KEY) == 0 }
        val grid = week.requireView().requireViewById<GridView>(R.id.gridView)
        // Position 2 of the week starting Monday 29 January 2024 is Wednesday 31 January, that is
        // START plus 2 days.
        grid.performItemClick(grid.getChildAt(2), 2, 0)
        idle()
        assertEquals(listOf(START.plusDays(2)), host.selected)
        // The chosen day's text view gains a background, the circle drawn around the selected day.
        assertNotNull(grid.getChildAt(2).requireViewById<TextView>(R.id.daytext).background)
    }

    @Test
    fun swipesAndMonthJumpsMoveTheSelectionByWeeks() {
        // Sixty days from START reach 28 March, so the data covers March 1.
        val host = host(60)
        val pager = pager(host)
        // Month index 1 is February. 1 February (a Thursday) is inside week 0, so the pager stays
        // put and 2024-02-01 is selected.
        host.dataSource.changeToMonthIndex(1) // February 1st lies in the week already shown
        // Page 1 is the week of 5 February, and moving to it selects its Monday, 2024-02-05.
        pager.currentItem = 1
        // Month index 2 is March. 1 March (a Friday) lies in the week of 26 February, four weeks
        // after START, so the pager jumps to item 4 and selects 2024-03-01.
        host.dataSource.changeToMonthIndex(2)
        assertEquals(4, pager.currentItem)
        // Page 3 is the week of 19 February, and its Monday, 2024-02-19, is selected.
        pager.currentItem = 3
        assertEquals(listOf("2024-02-01", "2024-02-05", "2024-03-01", "2024-02-19"), host.selected.map { it.toString() })
    }

    companion object {
        /**
         * A Monday, so each week page runs Monday to Sunday from this date.
         */
        val START: LocalDate = LocalDate.of(2024, 1, 29)
    }
}
