/*
 * Builds a vertical calendar widget that holds a WeekPager of week pages and, once data is
 * supplied, a one-row header of weekday initials above it. Construction reads the styled
 * attributes and adds the pager. initWeekData must be called afterwards: it initializes the pager,
 * then inserts the header. The header's columns start at the weekday of the first week's first
 * date, and the attributes read at construction set its text color, text size and background.
 */
package com.pelvivio.calendarcomponent.inteface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvivio.calendarcomponent.R;
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource;
import com.pelvivio.calendarcomponent.model.AlkCalendarWeekData;
import com.pelvivio.calendarcomponent.ui.WeekPager;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeekCalendarView extends LinearLayout {

    /**
     * Styled attributes read at construction; null when the view is built without an AttributeSet,
     * in which case the header keeps its default styling.
     */
    private TypedArray parameterArray;
    private WeekPager weekPager;
    private GridView weekdaysShortNameView;
    private AlkCalendarDataSource dataSource;


    public WeekCalendarView(Context context) {
        super(context);
        init(null);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WeekCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Get parameters
        setupStyleByParameter(attrs);

        // The same AttributeSet is handed to the pager, which reads the WeekCalendar attributes on
        // its own for its page count and background.
        setupWeekData(attrs);
    }

    private void setupStyleByParameter(AttributeSet attrs) {
        if (attrs != null) {
            parameterArray = getContext().obtainStyledAttributes(attrs, R.styleable.WeekCalendar);
        }
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void setupWeekData(AttributeSet attr) {
        weekPager = new WeekPager(getContext(), attr);
        addView(weekPager);
    }

    /**
     * Call after construction, with a data source holding at least one week, because the pager
     * reads the first week of the list.
     */
    public void initWeekData(FragmentManager fm, AlkCalendarDataSource dataSource) {
        weekPager.initPager(fm, dataSource);
        ArrayList<AlkCalendarWeekData> weekData = dataSource.getWeekList();
        if(weekData.isEmpty()) {
            return;
        }
        weekdaysShortNameView = this.getDaysNamesView(weekData.get(0).firstDate());
        // Index 0 places the header above the pager, which was added first during construction.
        addView(weekdaysShortNameView, 0);
    }

    private GridView getDaysNamesView(final LocalDate firstDate) {

        weekdaysShortNameView = new GridView(this.getContext());
        // An empty StateListDrawable draws nothing, so tapping a header cell shows no highlight.
        weekdaysShortNameView.setSelector(new StateListDrawable());
        // Seven columns put all seven weekday names in a single row.
        weekdaysShortNameView.setNumColumns(7);
        weekdaysShortNameView.setAdapter(new BaseAdapter() {

            // Computed once, when the adapter is created, from the default locale at that moment.
            private final String[] weekDayNames = getWeekDayNames();

            @Override
            public int getCount() {
                return weekDayNames.length;
            }

            @Override
            public String getItem(int position) {
                return weekDayNames[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled cell is reused as is; a new one is inflated only when none is passed
                // in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.week_day_grid_item, null);
                }

                TextView dayTextView = convertView.findViewById(R.id.daytext);
                dayTextView.setText(weekDayNames[position]);

                if(parameterArray != null) {
                    // Text color defaults to white. The size defaults to the view's current size,
                    // and COMPLEX_UNIT_PX is used because both getDimension and getTextSize return
                    // pixels.
                    dayTextView.setTextColor(parameterArray.getColor(R.styleable.WeekCalendar_weekTextColor, Color.WHITE));
                    dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parameterArray.getDimension(R.styleable.WeekCalendar_weekTextSize, dayTextView.getTextSize()));
                }

                return convertView;
            }

            private String[] getWeekDayNames() {
                // The returned array is indexed by Calendar day constants, so slot 0 is unused and
                // Sunday through Saturday sit at 1 to 7.
                String[] dayOfWeekArray = DateFormatSymbols.getInstance().getShortWeekdays();
                List<String> dayNames = new ArrayList<>(Arrays.asList(dayOfWeekArray));
                // Removing the unused slot leaves Sunday at index 0 through Saturday at index 6.
                if (dayNames.size() == 8) {
                    dayNames.remove(0); //days on week, start on Sunday
                }
                List<String> orderedList = new ArrayList<>();
                for (int i = 0; i < dayNames.size(); i++) {
                    // DayOfWeek values run from Monday=1 to Sunday=7. For a Monday start, i=0
                    // gives index 1 (Monday) and i=6 gives 7, which wraps to 0 (Sunday). For a
                    // Sunday start, i=0 gives 7, which wraps to 0. The largest sum is 7+6=13, so a
                    // single subtraction of 7 always brings it into range.
                    int index = firstDate.getDayOfWeek().getValue() + i;
                    if (index >= dayNames.size()) {
                        index -= dayNames.size();
                    }
                    // Only the first character of each short name is shown, so two days can share
                    // the same letter.
                    orderedList.add(dayNames.get(index).substring(0,1));
                }
                String[] array = new String[orderedList.size()];
                orderedList.toArray(array);
                return array;
            }
        });


        // The header background defaults to the same blue the pager uses.
        if(parameterArray != null) {
            weekdaysShortNameView.setBackgroundColor(
                    parameterArray.getColor(
                            R.styleable.WeekCalendar_weekBackgroundColor, Color.parseColor("#0070D9")));
        }

        return weekdaysShortNameView;
    }

}
