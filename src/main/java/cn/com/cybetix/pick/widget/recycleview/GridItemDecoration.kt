/*
 * Computes spacing for each item of a grid RecyclerView from one space value, the item's adapter
 * position and the span count. In a vertical grid the space is split across columns horizontally
 * and added between rows vertically; in a horizontal grid the two roles swap. includeEdge always
 * controls the top and bottom axis and horizontalIncludeEdge the left and right axis, deciding
 * whether outer edges get spacing too.
 */
package cn.com.cybetix.pick.widget.recycleview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(var space: Int, var includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * 水平方向是否留边
     */
    var horizontalIncludeEdge: Boolean = includeEdge

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // If there is no layout manager, spanCount falls back to 1 and the orientation check
        // fails, so the horizontal branch runs; the column formula assumes every item occupies one
        // span.
        val manager = parent.layoutManager as GridLayoutManager?
        val spanCount: Int = manager?.spanCount ?: 1
        // 布局中第几个item
        val position = parent.getChildAdapterPosition(view)
        // 位于第几列
        val column = position % spanCount
        if (manager?.orientation == GridLayoutManager.VERTICAL) {
            // 水平方向
            if (horizontalIncludeEdge) {
                // Example with space 30 and 3 spans: column 0 gets left 30 and right 10, column 1
                // gets 20 and 20, column 2 gets 10 and 30, so every gap and both outer edges are
                // 30.
                outRect.left = space - column * space / spanCount
                outRect.right = (column + 1) * space / spanCount
            } else {
                // Same example without edges: left/right are 0/20, 10/10 and 20/0, keeping 30
                // between columns and nothing at the outer edges.
                outRect.left = column * space / spanCount
                outRect.right = space - (column + 1) * space / spanCount
            }
            // 垂直方向
            if (includeEdge) { // 顶部需要Space
                // Only the first row gets top space, while every item gets bottom space, so rows
                // are separated by exactly one space.
                if (position < spanCount) {
                    outRect.top = space
                }
                outRect.bottom = space
            } else {
                if (position >= spanCount) {
                    outRect.top = space
                }
            }
        } else {
            /*
             * 水平滑动
             */
            // 垂直方向
            if (includeEdge) {
                outRect.top = space - column * space / spanCount
                outRect.bottom = (column + 1) * space / spanCount
            } else {
                outRect.top = column * space / spanCount
                outRect.bottom = space - (column + 1) * space / spanCount
            }
            // 水平方向
            if (horizontalIncludeEdge) { // 左部需要Space
                if (position < spanCount) {
                    outRect.left = space
                }
                outRect.right = space
            } else {
                if (position >= spanCount) {
                    outRect.left = space
                }
            }
        }
    }

}
