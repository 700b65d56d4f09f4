/* Stand-in for SmartRefreshLayout 1.x's header styles (see SmartRefreshLayout): the header slides in, or scales in. */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /**
     * Lacks the library's FixedBehind, FixedFront and MatchLayout.
     */
    Translate, Scale
}
