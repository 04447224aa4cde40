// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.internal.ArrowDrawable (a down-pointing arrow with setColor).
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/** Arrow pointing down at rotation 0; rotate the view by 180 to point it up. */
public class ArrowDrawable extends PaintDrawable {

    private final Path mPath = new Path();

    public ArrowDrawable() {
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int size = size();
        if (size == 0) {
            return;
        }
        float stroke = Math.max(1f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        float cx = b.exactCenterX();
        float top = b.exactCenterY() - size / 2f + stroke;
        float bottom = b.exactCenterY() + size / 2f - stroke;
        float wing = size / 3f;
        mPath.reset();
        mPath.moveTo(cx, top);
        mPath.lineTo(cx, bottom);
        mPath.moveTo(cx - wing, bottom - wing);
        mPath.lineTo(cx, bottom);
        mPath.lineTo(cx + wing, bottom - wing);
        canvas.drawPath(mPath, mPaint);
    }
}
