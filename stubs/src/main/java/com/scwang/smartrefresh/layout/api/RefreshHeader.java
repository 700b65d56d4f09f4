/* Stand-in for SmartRefreshLayout 1.x's header interface (see SmartRefreshLayout). */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Shows the text, or hides the header for null. */
    void show(String text);

    /** The background colour, then the text colour. */
    void setPrimaryColors(int... colors);
}
