package com.pelvivio.calendarcomponent.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvivio.calendarcomponent.model.AlkCalendarDataSource;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * One WeekFragment per week of the data source. date is the first date of the current page's week;
 * a swipe moves it by one week and selects it.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final AlkCalendarDataSource dataSource;
    private LocalDate date;
    private int currentPage;

    public PagerAdapter(FragmentManager fm, LocalDate date, AlkCalendarDataSource dataSource) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.date = date;
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        WeekFragment fragment = WeekFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(WeekFragment.POS_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return WeekPager.NUM_OF_PAGES;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on notifyDataSetChanged so they draw the moved selection.
        return POSITION_NONE;
    }

    public void swipeBack() {
        moveWeeks(-1);
    }

    public void swipeForward() {
        moveWeeks(1);
    }

    /**
     * Weeks are 7-day blocks from firstDate, so the page of date is the number of whole weeks
     * between them.
     */
    public void swipeToDate(LocalDate firstDate, LocalDate date) {
        currentPage = (int) (ChronoUnit.DAYS.between(firstDate, date) / 7);
        this.date = firstDate.plusWeeks(currentPage);
        notifyDataSetChanged();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void moveWeeks(int weeks) {
        currentPage += weeks;
        date = date.plusWeeks(weeks);
        dataSource.setSelectDate(date);
        notifyDataSetChanged();
    }
}
