/*
 * Takes over horizontal drags from its parents while leaving mostly-vertical drags to the normal
 * `RecyclerView` handling. `ACTION_DOWN` records the start point. Each `ACTION_MOVE` compares
 * horizontal and vertical distance from it, and a larger horizontal distance makes the view
 * intercept and stop its ancestors from intercepting.
 */
package com.priroto.walkerpal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向滑动时拦截触摸事件,并禁止父容器拦截
 */
public class ScrollRecyclerView extends RecyclerView {
    /**
     * Updated only on `ACTION_DOWN`, so every move is measured from the last press.
     */
    public float downX;
    public float downY;

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Super runs first for every event so `RecyclerView` keeps its own touch state. Its result
        // is returned for down and unhandled actions.
        boolean result = super.onInterceptTouchEvent(e);
        boolean intercept = false;
        // `getAction()` is compared without masking, so multi-pointer actions fall to default and
        // return super's result.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Down at (100,200) and move to (130,210) gives 30 > 10, so it intercepts. A move
                // to (105,240) gives 5 < 40 and keeps super's result.
                float moveX = Math.abs(e.getX() - downX);
                float moveY = Math.abs(e.getY() - downY);
                if (moveX > 0 || moveY > 0) {
                    if (moveX > moveY) {
                        intercept = true;
                    }
                }
                if (intercept) {
                    // Passes the request up the parent chain, so ancestors stop intercepting the
                    // rest of this gesture.
                    requestDisallowInterceptTouchEvent(true);
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lift always returns false here, whatever super returned.
                result = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                break;
            default:
                break;
        }
        return result;
    }
}
