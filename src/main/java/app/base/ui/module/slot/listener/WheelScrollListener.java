/*
 * Callback pair a wheel calls around each scroll, passing itself so one listener can serve many
 * wheels.
 */
package app.base.ui.module.slot.listener;

import com.priroto.walkerpal.modules.tigermachine.wheel.WheelView;

/** Told when a wheel starts and ends a scroll. */
public interface WheelScrollListener {
    void onScrollStarted(WheelView wheel);

    void onScrollFinished(WheelView wheel);
}
