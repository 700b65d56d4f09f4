/*
 * Supplies the week pager with one WeekFragment per page and hands each a date under "date_key":
 * the base date for the center page, one week earlier for any page left of it, and one week later
 * for any page right of it.
 */
package com.priroto.walkerpal.common.calendar.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.priroto.walkerpal.common.calendar.fragment.WeekFragment;
import com.priroto.walkerpal.common.calendar.view.WeekPager;

import org.joda.time.DateTime;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * This is read once from the static page count when the adapter is built, so a WeekPager must
     * already have set pageCount. With 5 pages the center is 2.
     */
    public int centerIndex = WeekPager.pageCount/2;
    public DateTime baseDate;

    public PagerAdapter(FragmentManager fm, DateTime baseDate) {
        super(fm);
        this.baseDate = baseDate;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as stale makes notifyDataSetChanged rebuild each fragment through
        // getItem.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment wf = new WeekFragment();
        Bundle bundle = new Bundle();
        // pages before the center show the previous week, pages after it the next week
        DateTime date = position < centerIndex ? baseDate.plusDays(-7) : position > centerIndex ? baseDate.plusDays(7) : baseDate;
        bundle.putSerializable("date_key", date);
        wf.setArguments(bundle);
        return wf;
    }

    @Override
    public int getCount() {
        return WeekPager.pageCount;
    }
}
