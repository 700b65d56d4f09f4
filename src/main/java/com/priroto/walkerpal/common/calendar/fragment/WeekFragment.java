/*
 * Shows three Monday-to-Sunday weeks in a grid, ending with the week that holds the date passed in
 * the fragment's arguments. onCreateView builds the 21 dates and gives them to an inner adapter.
 * The adapter writes each day of the month into its cell and posts a WeekDayEvent on the default
 * EventBus, so the label and text are styled by whatever handles that event. Clicks go to a
 * WeekDayClickListener bound to this fragment. selectedDate is static, so every week page reads
 * the same selection.
 */
package com.priroto.walkerpal.common.calendar.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.base.ui.common.calendar.event.WeekDayEvent;
import app.base.ui.common.calendar.listener.WeekDayClickListener;

import com.priroto.walkerpal.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class WeekFragment extends Fragment {

    public static DateTime selectedDate = new DateTime();
    public static DateTime referenceDate = new DateTime();
    public GridView gridView;
    public WeekDayAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_week, container, false);
        this.gridView = rootView.findViewById(R.id.day_of_week);

        ArrayList<DateTime> dateList = new ArrayList<>();

        DateTime firstDateOfMonth = (DateTime) getArguments().getSerializable("date_key");
        if (firstDateOfMonth != null) {
            // Day 4 in Joda's ISO numbering is Thursday, so any date moves to the Thursday of its
            // own week.
            firstDateOfMonth = firstDateOfMonth.withDayOfWeek(4);
        }

        // Offsets -17 to 3 give 21 days. For Thursday the 18th, the list runs from Monday the 1st
        // to Sunday the 21st. Without a date, the list holds 21 nulls.
        for (int i = -17; i <= 3; i++) {
            DateTime date = firstDateOfMonth != null ? firstDateOfMonth.plusDays(i) : null;
            dateList.add(date);
        }

        adapter = new WeekDayAdapter(getActivity(), dateList);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(
                new WeekDayClickListener(this));
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public class WeekDayAdapter extends BaseAdapter {

        public ArrayList<DateTime> dates;
        public Context context;
        public DateTime anchorDate;

        public WeekDayAdapter(Context context, ArrayList<DateTime> objects) {
            this.dates = objects;
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        public DateTime getDate(int position) {
            return dates.get(position);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            TextView text;
            View cellView = convertView;
            // anchorDate is refreshed only when a new cell is inflated, and it always takes the
            // first entry in the list, the earliest Monday.
            if (cellView == null) {
                cellView = LayoutInflater.from(context).inflate(R.layout.calendar_week_day, null);
                anchorDate = getDate(0);
            }

            DateTime date = dates.get(position);
            // Drops the time of day, keeping midnight in the date's zone, before the date is shown
            // and posted.
            DateTime relateDate = date.withMillisOfDay(0);

            text = cellView.findViewById(R.id.text_show);
            label = cellView.findViewById(R.id.label_week);
            text.setText(String.valueOf(relateDate.getDayOfMonth()));
            // Here the cell only gets its number; its look is left to the handler of the posted
            // event.
            EventBus.getDefault().post(new WeekDayEvent(label, text, relateDate, anchorDate, selectedDate));
            return cellView;
        }
    }
}
