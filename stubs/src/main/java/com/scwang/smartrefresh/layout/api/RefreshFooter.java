/* Stand-in for SmartRefreshLayout 1.x's footer interface (see SmartRefreshLayout). */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Shows the text, or hides the footer for null. */
    void show(String text);

    /** The background colour, then the text colour. */
    void setPrimaryColors(int... colors);
}
