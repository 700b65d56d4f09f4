/*
 * Abstract item source for a wheel: subclasses report the item count and supply the view for one
 * index.
 */
package app.base.ui.module.slot.adapter;

import android.view.View;
import android.view.ViewGroup;

/** The items of a wheel: how many there are, and the view that shows one. */
public abstract class BaseWheelAdapter {
    public abstract int getImageCount();

    public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
