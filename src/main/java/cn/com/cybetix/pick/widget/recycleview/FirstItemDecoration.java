/*
 * A vertical divider decoration with a fixed color that decorates only adapter position 1 and uses
 * startOffset for both line ends. After the base offsets, position 1's top gap is widened:
 * dividerSize 2 and firstItemOffset 10 give outRect.top = 12.
 */
package cn.com.cybetix.pick.widget.recycleview;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FirstItemDecoration extends LinearItemWithColorDecoration {
    public int firstItemOffset = 0;

    public FirstItemDecoration(int dividerSize, boolean includeEdge, int startOffset, int firstItemOffset) {
        super(dividerSize, Color.parseColor("#ebebeb"), includeEdge, RecyclerView.VERTICAL,startOffset,startOffset);
        this.firstItemOffset = firstItemOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
            if (pos == 1 && shouldDecorate(pos)) {
                outRect.top = dividerSize + firstItemOffset;
            }

    }

    @Override
    public boolean shouldDecorate(int pos) {

        // Because the base onDrawOver asks about pos + 1 when includeEdge is false, this draws the
        // single line under position 0.
        return pos == 1;
    }
}
