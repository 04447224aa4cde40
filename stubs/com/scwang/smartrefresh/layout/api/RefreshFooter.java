// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.api.RefreshFooter.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Returns whether the footer handled the flag. */
    boolean setNoMoreData(boolean noMoreData);
}
