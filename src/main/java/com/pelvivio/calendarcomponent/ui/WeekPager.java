/*
 * A ViewPager whose pages are the weeks of a data source. Page changes are passed to its adapter
 * either as one-week steps or as month jumps. initPager must run before any paging: it sets the
 * page count from the week list, builds the adapter from the first week's first date, registers
 * the page listener, and hooks the data source's month-change callback. NUM_OF_PAGES is static, so
 * all pagers share it; it is first read from the attributes and then overwritten by initPager.
 */
package com.pelvivio.calendarcomponent.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.calendarcomponent.R;
import com.pelvivio.calendarcomponent.inteface.CalendarMonthChangeListener;
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource;
import com.pelvivio.calendarcomponent.model.AlkCalendarWeekData;

import java.time.LocalDate;

public class WeekPager extends ViewPager {

    private TypedArray parameterArray;
    private AlkCalendarDataSource dataSource;
    /**
     * Shared by every WeekPager instance. The numOfPages attribute, with a default of 100, is
     * replaced by the week count once initPager runs.
     */
    public static int NUM_OF_PAGES;
    private int pos;
    private boolean monthChanging;
    private PagerAdapter adapter;

    public WeekPager(Context context) {
        super(context);
        initialize(null);
    }

    public WeekPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        if (attrs != null) {
            // Get parameters
            parameterArray = getContext().obtainStyledAttributes(attrs, R.styleable.WeekCalendar);
            NUM_OF_PAGES = parameterArray.getInt(R.styleable.WeekCalendar_numOfPages, 100);
        }
        // Gives the pager, which is created in code rather than from a layout, its own unique view
        // id.
        setId(generateViewId());
    }

    public void initPager(FragmentManager manager, AlkCalendarDataSource dataSource) {
        this.dataSource = dataSource;
        NUM_OF_PAGES = dataSource.getWeekList().size();
        this.pos = 0;

        // get(0) throws on an empty week list, so the data source must hold at least one week.
        LocalDate localDate = this.dataSource.getWeekList().get(0).firstDate();
        this.adapter = new PagerAdapter(manager, localDate, this.dataSource);
        this.setAdapter(this.adapter);
        this.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // monthChanging is true only while a month change moves the page, so that jump is not also
                // counted as a one-week swipe. pos records the last page to tell the direction.
                if(!monthChanging) {
                    if (position < pos) {
                        adapter.swipeBack();
                    } else if (position > pos) {
                        adapter.swipeForward();
                    }
                }
                pos = position;
                monthChanging = false;
            }
        });

        this.setOverScrollMode(OVER_SCROLL_NEVER);
        // pos is already 0, so any selection this call triggers matches pos and is not treated as
        // a swipe.
        this.setCurrentItem(pos);
        if(this.parameterArray != null) {
            this.setBackgroundColor(this.parameterArray.getColor(
                    R.styleable.WeekCalendar_daysBackgroundColor, Color.parseColor("#0070D9")));
        }

        setupMonthChangeListener();
    }

    private void setupMonthChangeListener() {
        this.dataSource.setMonthChangeListener(new CalendarMonthChangeListener() {
            @Override
            public void didSelectMonth(LocalDate currentMonth, LocalDate crossMonth) {
                // Set before setCurrentItem, because onPageSelected can fire during that call and
                // must skip the one-week swipe calls.
                monthChanging = true;
                adapter.swipeToDate(currentMonth, crossMonth);
                // swipeToDate updates the adapter first, so getCurrentPage returns the page for
                // the chosen month.
                setCurrentItem(adapter.getCurrentPage());
                // Cleared here too: a jump to the page already shown selects no page.
                monthChanging = false;
            }

        });
    }
}
