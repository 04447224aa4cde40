// Stand-in for zhy.com.highlight.shape.RectLightShape (HighLight guide library is served by no registry): a rounded-rectangle cut-out around the highlighted view.
package zhy.com.highlight.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class RectLightShape implements HighLight.LightShape {

    private final float dx;
    private final float dy;
    private final float blurRadius;
    private final float rx;
    private final float ry;

    /**
     * @param dx         how far the cut-out reaches past the view's left and right edges
     * @param dy         how far the cut-out reaches past the view's top and bottom edges
     * @param blurRadius soft edge width; 0 for a sharp edge
     * @param rx         corner radius across
     * @param ry         corner radius down
     */
    public RectLightShape(float dx, float dy, float blurRadius, float rx, float ry) {
        this.dx = dx;
        this.dy = dy;
        this.blurRadius = blurRadius;
        this.rx = rx;
        this.ry = ry;
    }

    @Override
    public void shape(Canvas canvas, RectF viewRect, Paint paint) {
        RectF area = new RectF(viewRect);
        area.inset(-dx, -dy);
        Paint p = new Paint(paint);
        if (blurRadius > 0) {
            p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
        }
        canvas.drawRoundRect(area, rx, ry, p);
    }
}
