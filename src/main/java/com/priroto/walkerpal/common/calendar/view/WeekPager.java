/*
 * A view pager for the calendar weeks. Its page count comes from the numOfPages XML attribute and
 * is kept in a static field that PagerAdapter reads for its count and center page.
 */
package com.priroto.walkerpal.common.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.priroto.walkerpal.R;
import com.priroto.walkerpal.common.calendar.adapter.PagerAdapter;

public class WeekPager extends ViewPager {

    public PagerAdapter adapter;
    public TypedArray styledAttributes;

    public static int pageCount;

    public WeekPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.WeekPager);
            // The count defaults to 1 when the attribute is absent. Because the field is static,
            // the last pager built sets the count for every pager.
            pageCount = styledAttributes.getInt(R.styleable.WeekPager_numOfPages, 1);
            styledAttributes.recycle();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Posting the refresh makes it run after restoring finishes, and it then rebuilds every
        // page from the adapter's base date.
        post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
