// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.api.RefreshInternal (common part of headers and footers).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {
    View getView();

    /** Called once the layout knows the trigger height and the largest drag distance. */
    default void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    /** Called whenever the offset changes; percent is offset / height. */
    default void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    /** Called when the finger is lifted past the trigger height. */
    default void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    /** Called when refreshing or loading starts. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** Called when refreshing or loading ends; returns how long (ms) to wait before closing. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
