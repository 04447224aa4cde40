// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.api.RefreshLayout (the members called through it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends a running refresh: the header finishes, then closes. */
    RefreshLayout finishRefresh();

    RefreshLayout setEnableRefresh(boolean enabled);

    /** Lets the content be dragged past its edges (and spring back) without refreshing or loading. */
    RefreshLayout setEnableOverScrollDrag(boolean enabled);
}
