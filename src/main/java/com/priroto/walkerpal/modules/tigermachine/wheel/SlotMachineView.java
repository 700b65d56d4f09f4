/*
 * A three-reel slot machine view. It inflates a layout with three WheelViews, gives each one a
 * cyclic image adapter over four drawables, and disables them. spinWheel scrolls a wheel so that
 * it lands on a chosen index. The left wheel's scroll start sets spinning, and the right wheel's
 * scroll end clears it and calls the OnStopListener, so the right wheel's stop is what ends a
 * spin.
 */
package com.priroto.walkerpal.modules.tigermachine.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.base.ui.module.slot.adapter.BaseWheelAdapter;
import app.base.ui.module.slot.listener.WheelScrollListener;

import com.priroto.walkerpal.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SlotMachineView extends LinearLayout {
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here. 81dp at density 2.0 gives 162px.
     */
    public final int itemWidth = dpToPx(getContext(), 81.0f);
    public final int itemHeight = dpToPx(getContext(), 81.0f);
    public final int[] imageResIds = new int[] {
            R.drawable.slotmachine_liuyifei,
            R.drawable.slotmachine_like, R.drawable.slotmachine_mi,
            R.drawable.slotmachine_tiger
    };
    public WheelView leftWheel;
    public WheelView middleWheel;
    public WheelView rightWheel;
    public int leftStopIndex = 2;
    public int middleStopIndex = 2;
    public int rightStopIndex = 2;
    public boolean bingo;
    public long spinDelay = 200L;
    public int spinDuration = 2000;
    /**
     * This is a whole number of turns (4 images × 200 = 800 items), so the extra spin never
     * changes where a wheel stops.
     */
    public int spinBaseOffset = imageResIds.length * 200;
    public boolean spinning;
    public OnStopListener stopListener;

    public SlotMachineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.slotmachine_main, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        leftWheel = (WheelView) layout.findViewById(R.id.wheel_left);
        middleWheel = (WheelView) layout.findViewById(R.id.wheel_middle);
        rightWheel = (WheelView) layout.findViewById(R.id.wheel_right);

        leftWheel.scrollingListeners.add(leftWheelListener);
        middleWheel.scrollingListeners.add(middleWheelListener);
        rightWheel.scrollingListeners.add(rightWheelListener);

        // All three wheels start on the same random index from 0 to 9.
        int start = (int) (Math.random() * 10);
        setupWheel(leftWheel, start);
        setupWheel(middleWheel, start);
        setupWheel(rightWheel, start);

        addView(layout);
    }

    public class SlotImageAdapter extends BaseWheelAdapter {
        public Context context;
        /**
         * Soft references let the scaled bitmaps be dropped under memory pressure, and getItem
         * reloads any entry that was cleared.
         */
        public List<SoftReference<Bitmap>> bitmapCache;
        public LinearLayout.LayoutParams params;

        public SlotImageAdapter(Context context) {
            this.context = context;
            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            bitmapCache = new ArrayList<>(imageResIds.length);
            for (int resId : imageResIds) {
                bitmapCache.add(new SoftReference<Bitmap>(loadBitmap(resId)));
            }
        }

        public int getImageCount() {
            return imageResIds.length;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Reuses the recycled view when the wheel offers one, resetting its size and image
            // each time.
            ImageView img = cachedView != null ? (ImageView) cachedView : new ImageView(context);
            img.setLayoutParams(params);
            Bitmap bitmap = bitmapCache.get(index).get();
            if (bitmap == null) {
                bitmap = loadBitmap(imageResIds[index]);
                bitmapCache.set(index, new SoftReference<Bitmap>(bitmap));
            }
            img.setImageBitmap(bitmap);
            return img;
        }

        public final Bitmap loadBitmap(int resId) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
            // Scales each image to exactly itemWidth by itemHeight, then recycles the full-size
            // decode.
            Bitmap output = Bitmap.createScaledBitmap(bm, itemWidth, itemHeight, true);
            bm.recycle();
            return output;
        }
    }


    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            // Without a context, the dp value is returned unscaled and truncated to an int.
            return (int) dp;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 81dp at density 1.5 is 121.5, which gives 122px.
        return (int) (dp * scale + 0.5f);
    }

    public final void setupWheel(WheelView wheel, int index) {
        // Each wheel gets its own adapter, and so its own bitmap cache.
        wheel.setViewAdapter(new SlotImageAdapter(getContext()));
        wheel.setCurrentItem(index);
        wheel.setCyclic(true);
        wheel.setEnabled(false);
    }

    public boolean getBingo() {
        return bingo;
    }

    public void setBingo(boolean bingo) {
        this.bingo = bingo;
    }

    public WheelScrollListener leftWheelListener = new WheelScrollListener() {
        @Override
        public void onScrollFinished(WheelView wheel) {}

        @Override
        public void onScrollStarted(WheelView wheel) {
            // Only the left wheel's start marks the machine as spinning.
            spinning = true;
        }
    };

    public WheelScrollListener middleWheelListener = new WheelScrollListener() {
        @Override
        public void onScrollFinished(WheelView wheel) {}

        @Override
        public void onScrollStarted(WheelView wheel) {
        }
    };

    public WheelScrollListener rightWheelListener = new WheelScrollListener() {
        @Override
        public void onScrollFinished(WheelView wheel) {
            // The right wheel finishing is treated as the end of the whole spin.
            spinning = false;
            if (stopListener != null) {
                stopListener .onStop();
            }
        }

        @Override
        public void onScrollStarted(WheelView wheel) {}
    };

    public final void spinWheel(WheelView wheel, int stopIndex) {
        if (wheel != null) {
            int current = wheel.getCurrentItem();
            // The scroll distance brings the wheel to stopIndex. From item 3 to stop 2 it is 800 +
            // 4 - 3 + 2 = 803 items, ending at 806, which is index 2 on the 4-image cyclic wheel.
            wheel.scroll(spinBaseOffset + imageResIds.length - current + stopIndex, spinDuration);
        }
    }

    public interface OnStopListener {
        void onStop();
    }

    public void setOnStopListener(OnStopListener listener) {
        this.stopListener = listener;
    }

}
