/*
 * Shows one week as a grid of day-of-month numbers, drawing the selected date on a filled circle.
 * The fragment gets its data source from the parent fragment or the host activity, whichever
 * implements ICalendarParent, and then reads the week whose index is stored under POS_KEY in its
 * arguments. A tap stores that date in the data source as the selection and redraws the grid, so
 * the circle moves to it. Without arguments, or without a parent that supplies data, no adapter is
 * set and the grid stays empty.
 */
package com.pelvivio.calendarcomponent.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelvivio.calendarcomponent.R;
import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource;
import com.pelvivio.calendarcomponent.model.AlkCalendarWeekData;

import java.time.LocalDate;
import java.util.ArrayList;

public class WeekFragment extends Fragment {

    /**
     * Argument key holding the index of the week this page shows in the data source's week list.
     */
    public static String POS_KEY = "week_position";
    private GridView gridView;
    private WeekAdapter weekAdapter;
    private AlkCalendarDataSource dataSource;

    public WeekFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_week, container, false);
        gridView = rootView.findViewById(R.id.gridView);
        init();

        return rootView;
    }

    /**
     * No arguments are set here, so the caller must add a POS_KEY bundle, or init returns before
     * anything is shown.
     */
    public static WeekFragment newInstance() {
        return new WeekFragment();
    }

    private void init() {
        if(getArguments() == null) {
            return ;
        }

        // The parent fragment is checked before the activity, so a nested host takes precedence.
        if(getParentFragment() instanceof ICalendarParent) {
            this.dataSource = ((ICalendarParent) getParentFragment()).getDataSource();
        } else if(getActivity() instanceof ICalendarParent) {
            this.dataSource = ((ICalendarParent) getActivity()).getDataSource();
        } else {
            return ;
        }

        ArrayList<LocalDate> dateList = new ArrayList<>();
        // getInt returns 0 when the key is missing, so a bundle without POS_KEY shows the first
        // week.
        int position = getArguments().getInt(POS_KEY);

        // A position past the end of the list leaves the empty list in place, and the grid shows
        // no cells.
        if(dataSource.getWeekList().size() > position) {
            dateList = dataSource.getWeekList().get(position).getDateList();
        }

        weekAdapter = new WeekAdapter(getActivity(), dateList);

        gridView.setAdapter(weekAdapter);

        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            dataSource.setSelectDate(weekAdapter.getItem(i));
            // invalidateViews reruns getView for the visible cells, so setSelectDateStyle moves
            // the circle to the new selection.
            gridView.invalidateViews();
        });
        gridView.setBackgroundColor(Color.parseColor("#0070D9"));
    }

    public class WeekAdapter extends BaseAdapter {

        private final ArrayList<LocalDate> days;
        private final Context context;


        WeekAdapter(Context context, ArrayList<LocalDate> days) {
            this.days = days;
            this.context = context;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public LocalDate getItem(int position) {

            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
            }

            LocalDate date = getItem(position);
            TextView dayTextView = convertView.findViewById(R.id.daytext);
            dayTextView.setText(String.valueOf(date.getDayOfMonth()));
            setSelectDateStyle(dayTextView, date);

            return convertView;
        }

        /**
         * The data source's current selection must be non-null, because isEqual is called on it;
         * the comparison uses the date only.
         */
        public void setSelectDateStyle(TextView view, LocalDate date) {
            Drawable solidDrawable = ContextCompat.getDrawable(context, R.drawable.solid_circle);

            if(dataSource.getCurrentSelectDate().isEqual(date))
            {
                view.setBackground(solidDrawable);
                // getResources belongs to the enclosing fragment, so this requires the fragment to
                // be attached.
                view.setTypeface(getResources().getFont(R.font.proxima_nova_semibold));
            } else {
                view.setBackground(null);
                view.setTypeface(getResources().getFont(R.font.proxima_nova_regular));
            }
            // The text stays white in both states; only the background and the weight change.
            view.setTextColor(Color.WHITE);
        }
    }
}
