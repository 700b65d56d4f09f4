/*
 * Draws a slot-machine reel from a BaseWheelAdapter as rows a third of the view's height each,
 * with the current item in the middle and one extra row above and below for motion. scroll runs a
 * decelerating animator whose value is stored in offset. onDraw splits offset into whole items and
 * a fraction and shifts the rows up by it. When the animator ends, offset returns to 0 and
 * currentItem advances by the same count, so the last animated frame and the settled frame match.
 * Listeners hear onScrollStarted before the animation and onScrollFinished after it.
 */
package com.priroto.walkerpal.modules.tigermachine.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.base.ui.module.slot.adapter.BaseWheelAdapter;
import app.base.ui.module.slot.listener.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A reel: the adapter's items stacked one under another around the current item, which sits in the
 * middle. scroll() rolls it down by a number of items over a time, cycling past the last item when cyclic.
 */
public class WheelView extends View {
    /**
     * Every scroll call notifies every listener in this list, both at the start and at the end.
     */
    public final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private BaseWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far a running scroll has rolled past currentItem, in items. */
    private float offset;
    /**
     * Holds one cached view per drawn row, in slot row + 1 for rows -1 to 2, and hands it back to
     * the adapter for reuse.
     */
    private final List<View> itemViews = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        // The cached views came from the old adapter, so they are dropped.
        itemViews.clear();
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = index(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    private int index(int item) {
        int count = adapter == null ? 0 : adapter.getImageCount();
        if (count == 0) {
            return 0;
        }
        // Cyclic mode wraps in both directions and non-cyclic mode clamps. With 5 items, 7 gives 2
        // and -1 gives 4 when cyclic, but 4 and 0 otherwise. An empty or missing adapter gives 0.
        return cyclic ? ((item % count) + count) % count : Math.max(0, Math.min(item, count - 1));
    }

    public void scroll(final int itemsToScroll, int time) {
        for (WheelScrollListener listener : scrollingListeners) {
            listener.onScrollStarted(this);
        }
        // The animated value counts items scrolled so far, easing out towards itemsToScroll.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, itemsToScroll);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // offset is cleared before currentItem moves, so the settled frame draws the item
                // the animation stopped on.
                offset = 0f;
                setCurrentItem(currentItem + itemsToScroll);
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollFinished(WheelView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before an adapter with items is set and the view has been laid out.
        if (adapter == null || adapter.getImageCount() == 0 || getHeight() == 0) {
            return;
        }
        int itemHeight = getHeight() / 3;
        int whole = (int) Math.floor(offset);
        // An offset of 2.4 gives whole 2 and fraction 0.4.
        float fraction = offset - whole;
        // Rows -1..2 around the middle row; rolling moves later items up into view.
        for (int row = -1; row <= 2; row++) {
            int item = index(currentItem + whole + row);
            while (itemViews.size() <= row + 1) {
                itemViews.add(null);
            }
            View view = adapter.getItem(item, itemViews.get(row + 1), null);
            itemViews.set(row + 1, view);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // In a 300 px view (100 px rows) with fraction 0.4, the rows land at -40, 60, 160 and
            // 260, so row 0 shows currentItem + whole sliding up.
            canvas.translate(0, (row + 1 - fraction) * itemHeight);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
