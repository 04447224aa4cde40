/*
 * Spaces the items of a linear RecyclerView and draws a solid or dashed line of dividerColor in
 * the gaps. getItemOffsets reserves dividerSize on one side of each position that shouldDecorate
 * accepts. onDrawOver paints a line along each attached child's trailing edge. drawDashedLine
 * turns each line into evenly spaced dashes once a pattern is set. Subclasses override
 * shouldDecorate to pick positions; the base accepts all of them.
 */
package cn.com.cybetix.pick.widget.recycleview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearItemWithColorDecoration extends RecyclerView.ItemDecoration {

    public int dividerSize;
    public int dividerColor;  //颜色
    public boolean includeEdge;
    /**
     * -1 means the orientation is taken from the LinearLayoutManager. It is resolved and cached on
     * the first getItemOffsets call, whose cast then requires a LinearLayoutManager.
     */
    public int orientation = -1;
    /**
     * Created on the first draw from dividerColor and dividerSize, so changing those fields
     * afterwards does not affect the drawn lines.
     */
    public Paint paint;
    public int[] dashPattern; //虚线绘制，格式为【每个圆点宽度，距离】
    /**
     * Pixels trimmed from the start and end of each drawn line along its length; they do not
     * change item offsets.
     */
    public final int startOffset;
    public final int endOffset;

    public boolean shouldDecorate(int pos) {
        return true;
    }

    public LinearItemWithColorDecoration(int dividerSizePx, @ColorInt int dividerColor, boolean includeEdge) {
        this(dividerSizePx, dividerColor, includeEdge, -1);
    }

    public LinearItemWithColorDecoration(int dividerSizePx, @ColorInt int dividerColor, boolean includeEdge, int orientation) {
        this(dividerSizePx, dividerColor, includeEdge, orientation, 0, 0);

    }

    public LinearItemWithColorDecoration(int dividerSizePx, @ColorInt int dividerColor, boolean includeEdge, int orientation, int startOffset, int endOffset) {
        this.dividerSize = dividerSizePx;
        this.dividerColor = dividerColor;
        this.includeEdge = includeEdge;
        this.orientation = orientation;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /**
     * Returns this for chaining. A gap of 0 or less makes drawDashedLine fall back to a solid
     * line.
     */
    public LinearItemWithColorDecoration setDashPattern(int dashPx, int distance) {
        dashPattern = new int[]{dashPx, distance};
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            orientation = layoutManager.getOrientation();
        }
        int pos = parent.getChildAdapterPosition(view);
        // With includeEdge, position 0 also gets a leading gap and every position gets a trailing
        // one, so n items yield n + 1 gaps. Without it, only positions after 0 get a leading gap,
        // giving n - 1 gaps between items.
        if (shouldDecorate(pos)) {
            if (includeEdge) {
                if (orientation == RecyclerView.VERTICAL) {
                    if (pos == 0)
                        outRect.top = dividerSize;
                    outRect.bottom = dividerSize;
                } else {
                    if (pos == 0)
                        outRect.left = dividerSize;
                    outRect.right = dividerSize;
                }
            } else {
                if (orientation == RecyclerView.VERTICAL) {
                    if (pos > 0)
                        outRect.top = dividerSize;
                } else {
                    if (pos > 0)
                        outRect.left = dividerSize;
                }

            }
        } else {
            // Rejected positions get zero on the same sides that a decorated position would use.
            if (includeEdge) {
                if (orientation == RecyclerView.VERTICAL) {
                    if (pos == 0)
                        outRect.top =0;
                    outRect.bottom = 0;
                } else {
                    if (pos == 0)
                        outRect.left = 0;
                    outRect.right = 0;
                }
            } else {
                if (orientation == RecyclerView.VERTICAL) {
                    if (pos > 0)
                        outRect.top = 0;
                } else {
                    if (pos > 0)
                        outRect.left = 0;
                }

            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (null == child) return;
            // Without includeEdge, shouldDecorate is asked for pos + 1: the line under a child
            // belongs to the next adapter position, matching the gap that position gets before it.
            // With includeEdge, the trailing gap belongs to the child's own position.
            int childPos = parent.getChildAdapterPosition(child);
            if (!shouldDecorate(includeEdge ? childPos : childPos + 1)) {
                continue;
            }

            // Lines sit at the child's bottom or end edge plus its margin, which places them in
            // the gap after the child.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getBottom() + layoutParams.bottomMargin;
            int right = child.getRight() + layoutParams.getMarginEnd();
            if (paint == null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(dividerColor);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(dividerSize);
            }
            // With includeEdge, each decorated child also draws a line at coordinate 0, the
            // RecyclerView's top or left edge. Without it, the loop ends at the last attached
            // child, which gets no trailing line.
            if (includeEdge) {
                if (orientation == RecyclerView.VERTICAL) {
                    drawDashedLine(c, startOffset, 0, right - endOffset, 0, paint); //top
                } else {
                    drawDashedLine(c, 0, startOffset, 0, bottom - endOffset, paint); //left
                }
            } else {
                if (i == childCount - 1) {
                    return;
                }
            }

            if (orientation == RecyclerView.VERTICAL) {
                drawDashedLine(c, startOffset, bottom, right - endOffset, bottom, paint);
            } else {
                drawDashedLine(c, right, startOffset, right, bottom - endOffset, paint);  //end

            }
        }
    }


    /**
     * Splits the segment into pointCount = length / (dash + gap) equal steps and draws a dash at
     * the start of each; each dash takes a dash/(dash + gap) share of its step. Example: a 105 px
     * line with pattern {4, 6} gives 10 steps of 10.5 px and dashes of 4.2 px, so the pattern
     * stretches to fill the line.
     */
    public void drawDashedLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint mPaint) {
        if (canvas == null || mPaint == null) {
            return;
        }
        // A missing pattern, a gap of 0 or less, or a non-positive total gives a solid line.
        if (dashPattern == null || dashPattern[1] <= 0 || dashPattern[1] + dashPattern[0] <= 0) {
            canvas.drawLine(startX, startY, endX, endY, mPaint);
            return;
        }
        int pointCount = 0;// 绘制点的个数
        float diff = (float) (Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2)));// 获取两点的直线距离
        float ds = dashPattern[0] + dashPattern[1];// 绘制点的间距和长度
        pointCount = (int) (diff / ds);
        if (pointCount == 0) {// 若count为0，说明两点距离太小无法绘制点，则直接绘制线
            canvas.drawLine(startX, startY, endX, endY, mPaint);
            return;
        }
        float dashWidth = 1.0f * dashPattern[0] / ds;// 求得点的长度所占间距的百分比
        //下面求各个方向的分量距离和点尺寸
        float xDashWidth = dashWidth * ((endX - startX) / (float) pointCount);
        float yDashWidth = dashWidth * ((endY - startY) / (float) pointCount);
        float xOffSet = (endX - startX) / (float) pointCount;
        float yOffSet = (endY - startY) / (float) pointCount;
        // Each pass advances by one full step, so the last dash starts one step before the end
        // point.
        for (int i = 0; i < pointCount; i++) {
            canvas.drawLine(startX, startY, startX + xDashWidth, startY + yDashWidth, mPaint);
            startX += xOffSet;
            startY += yOffSet;
        }
    }


}
