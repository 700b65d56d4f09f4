/*
 * Shows a paging week calendar and styles its day cells whenever a page asks. The constructor
 * builds a WeekPager, gives it a PagerAdapter anchored at the current time and opens the adapter's
 * centre page. While the view is attached to a window it is registered on the default EventBus,
 * and onWeekDayEvent answers each WeekDayEvent, which carries a cell's date, the selected date and
 * the cell's text and label views. setCheckedDates replaces the set that the handler reads and
 * asks the adapter to refresh, because a label changes only when its cell's event arrives again.
 */
package com.priroto.walkerpal.common.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.base.ui.common.calendar.event.WeekDayEvent;

import com.priroto.walkerpal.R;
import com.priroto.walkerpal.common.calendar.adapter.PagerAdapter;
import com.priroto.walkerpal.common.calendar.view.WeekPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.HashSet;
import java.util.Set;

/**
 * The check-in calendar: a WeekPager of three-week pages around this week (app:numOfPages pages). It
 * decorates each day cell as the page draws it: the checked dates ("yyyy-MM-dd") get the label 已打卡,
 * today's number is in the theme colour, the selected day sits on a filled circle.
 */
public class WeekCalendar extends FrameLayout {

    public final WeekPager weekPager;
    /**
     * Holds dates as yyyy-MM-dd strings. A day is labelled only when its formatted string is an
     * exact member, so a date in any other format never matches.
     */
    private final Set<String> checkedDates = new HashSet<>();

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekPager = new WeekPager(context, attrs);
        // The pager's pages are fragments, which need the pager's own id.
        weekPager.setId(R.id.weekPager);
        addView(weekPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cast makes the constructor throw ClassCastException when the context is not a
        // FragmentActivity.
        weekPager.adapter = new PagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), new DateTime());
        weekPager.setAdapter(weekPager.adapter);
        weekPager.setCurrentItem(weekPager.adapter.centerIndex);
    }

    public void setCheckedDates(Set<String> dates) {
        // Copies the caller's set, so later changes to it are not seen until the next call.
        checkedDates.clear();
        checkedDates.addAll(dates);
        weekPager.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onWeekDayEvent(WeekDayEvent event) {
        LocalDate day = event.getDate().toLocalDate();
        boolean selected = day.equals(event.getSelectedDate().toLocalDate());
        // Resource 0 removes the background, so a reused cell loses an earlier selection circle.
        event.getText().setBackgroundResource(selected ? R.drawable.calendar_day_selected : 0);
        event.getText().setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.white : day.equals(LocalDate.now()) ? R.color.colorPrimary : R.color.textDark));
        // The empty string clears the label on a cell whose date is not checked.
        event.getLabel().setText(checkedDates.contains(DateTimeFormat.forPattern("yyyy-MM-dd").print(day)) ? "已打卡" : "");
    }
}
