/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh; not on Maven Central): a vertical layout
 * of a header, its content and a footer. A pull down at the content's top refreshes, a pull up at its
 * bottom loads more (or autoRefresh()/autoLoadMore()); the header and footer show while that runs, until
 * the listener finishes it. After finishLoadMoreWithNoMoreData the footer says so and loads no more,
 * until the next refresh.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnMultiPurposeListener listener;
    private boolean noMoreData;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        this.header = header;
        header.getView().setVisibility(GONE);
        // A second call adds a second header view, while the library's removes the old header
        // first.
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        this.footer = footer;
        footer.getView().setVisibility(GONE);
        // A second call adds a second footer view, unlike the library's.
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setPrimaryColors(int... colors) {
        if (header != null) header.setPrimaryColors(colors);
        if (footer != null) footer.setPrimaryColors(colors);
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean autoRefresh() {
        noMoreData = false;
        show(header, "正在刷新...");
        show(footer, null);
        if (listener != null) listener.onRefresh(this);
        // Always true here, even mid-refresh, while the library's returns false unless the layout
        // is idle.
        return true;
    }

    public boolean autoLoadMore() {
        if (noMoreData) return false;
        show(footer, "正在加载...");
        if (listener != null) listener.onLoadMore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        show(header, null);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (!noMoreData) show(footer, null);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        show(footer, "没有更多数据了");
        return this;
    }

    private void show(Object part, String text) {
        if (part instanceof RefreshHeader) ((RefreshHeader) part).show(text);
        if (part instanceof RefreshFooter) ((RefreshFooter) part).show(text);
    }

    /** The pull that starts a refresh or a load: 48dp. */
    private float pullDistance() {
        return 48 * getResources().getDisplayMetrics().density;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || content() == null) return false;
        float dy = event.getY() - downY;
        return dy > 0 && !content().canScrollVertically(-1) || dy < 0 && !content().canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy > pullDistance()) autoRefresh();
            else if (dy < -pullDistance()) autoLoadMore();
        }
        return true;
    }
}
