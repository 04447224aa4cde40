// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.api.RefreshKernel.
package com.scwang.smartrefresh.layout.api;

import android.animation.ValueAnimator;

/** Handle a header or footer gets in onInitialized to act on its layout. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    /** Animates the spinner (content offset; > 0 shows the header, < 0 the footer) to the given value. */
    ValueAnimator animSpinner(int endSpinner);
}
