/*
 * Builds a rounded speech-bubble outline with one arrow (left, right or top) as two paths, and
 * draws the image and its border through them. init reads offset, corner radius, direction and
 * arrow length from styled attributes and falls back to dp defaults. calculate rebuilds fillPath
 * and strokePath in bitmap coordinates from the view geometry, and draw paints both paths under
 * the inherited matrix. The arrow fields are plain shared state, so a setter change shows only
 * after calculate runs again. drawableToBitmap supplies the bitmap that getBitmap returns.
 */
package app.shape.arrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.R;

import com.github.siyamed.shapeimageview.shader.ShaderHelper;

/**
 * 带箭头的图片形状
 */
public class ArrowImageView extends ShaderHelper {
    /**
     * ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888 at lower colour depth;
     * every bitmap drawableToBitmap creates uses it.
     */
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;

    /**
     * Outline the drawable is painted through; calculate rebuilds it and reset clears it.
     */
    public final Path fillPath = new Path();
    /**
     * Border outline, inset half a border width from fillPath; calculate rebuilds it, but reset
     * leaves it untouched.
     */
    public final Path strokePath = new Path();
    public ArrowDirection arrowDirection = ArrowDirection.LEFT;
    /**
     * Sizes in screen pixels that calculate divides by scale before use. For LEFT and RIGHT,
     * arrowOffset is the height of the arrow base above the bottom edge; for TOP it is how far the
     * body's top is moved down.
     */
    public int arrowOffset, cornerRadius;
    /**
     * Horizontal reach of the arrow from its base to its tip, in pixels.
     */
    public int arrowLength;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);

        if (attrs != null) {
            // Offset and radius come from styleable indexes 12 and 6, and direction from index 0;
            // the fallbacks 8 and 6 are raw pixels, not dp.
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
            //箭头偏移
            arrowOffset = a.getDimensionPixelSize(12, 8);

            //圆角
            cornerRadius = a.getDimensionPixelSize(6, 6);

            //箭头方向
            int arrowIndex = a.getInt(0, ArrowDirection.LEFT.ordinal());
            // The stored int is used directly as an ordinal, so it must be 0, 1 or 2; any other
            // value throws ArrayIndexOutOfBoundsException.
            arrowDirection = ArrowDirection.values()[arrowIndex];

            // Recycled only after all three reads, since a recycled TypedArray must not be read
            // again.
            a.recycle();
        }

        //箭头长度
        TypedArray sodaBubbleArray = context.obtainStyledAttributes(attrs,
                cn.com.cybetix.pick.R.styleable.SodaBubbleImageView, defStyle, 0);
        if (sodaBubbleArray != null) {
            arrowLength = sodaBubbleArray.getDimensionPixelSize(0, 6);
            sodaBubbleArray.recycle();
        }

        //默认值
        if (arrowOffset == 0) {
            // A zero value, whether from a null attrs set or an explicit 0 attribute, is replaced
            // by 8dp; arrowLength and cornerRadius below fall back to 6dp the same way.
            arrowOffset = dpToPx(context.getResources().getDisplayMetrics(), 8);
        }
        if (arrowLength == 0) {
            arrowLength = dpToPx(context.getResources().getDisplayMetrics(), 6);
        }
        if (cornerRadius == 0) {
            cornerRadius = dpToPx(context.getResources().getDisplayMetrics(), 6);
        }

    }

    /**
     * 获取Bitmap
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // A null drawable yields null; a BitmapDrawable hands back its own bitmap with no
        // rescaling.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // ColorDrawable reports -1 intrinsic size, so it gets exactly a quarter of the view;
            // other drawables get at least a quarter per axis. E.g. a 400x300 view gives 100x75
            // for a colour, and a 50x200 drawable becomes 100x200.
            if(drawable instanceof ColorDrawable)
                bitmap = Bitmap.createBitmap(viewWidth / 4, viewHeight / 4, bitmapConfig);
            else
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), viewWidth / 4),
                        Math.max(drawable.getIntrinsicHeight(), viewHeight / 4), bitmapConfig);

            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole bitmap so the drawable is stretched to fill it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            // createBitmap throws for a zero size, e.g. a view narrower than 4 px where viewWidth
            // / 4 is 0; that and any draw error end in null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置箭头偏移
     *
     * @param arrowOffset 偏移值
     */
    public void setArrowOffset(int arrowOffset) {
        // Only stored; the paths change when calculate next runs.
        this.arrowOffset = arrowOffset;
    }

    @Override
    public void reset() {
        // Only fillPath is cleared; strokePath keeps its previous outline until calculate runs
        // again.
        fillPath.reset();
    }

    /**
     * 箭头方向
     *
     * @return 箭头方向
     */
    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    /**
     * 箭头偏移
     *
     * @return 偏移值
     */
    public int getArrowOffset() {
        return arrowOffset;
    }

    @Override
    public Bitmap getBitmap() {
        // For non-bitmap drawables each call rasterizes again and returns a new Bitmap.
        return null != drawable ? drawableToBitmap(drawable) : null;
    }

    @Override
    public void draw(Canvas canvas, Paint drawablePaint, Paint borderPaint) {
        // MITER keeps the border sharp at the arrow tip and corners instead of rounding or
        // bevelling them.
        borderPaint.setStrokeJoin(Paint.Join.MITER);
        // save and restore confine the matrix to these two paths, so later drawing on the canvas
        // is unaffected.
        canvas.save();
        // Both fillPath and strokePath are drawn under matrix, so they share the same coordinate
        // space.
        canvas.concat(matrix);
        canvas.drawPath(fillPath, drawablePaint);
        canvas.drawPath(strokePath, borderPaint);
        canvas.restore();
    }

    @Override
    public void calculate(int width, int height, float viewWidth, float viewHeight, float scale, float translateX, float translateY) {
        // Both paths are cleared so each call builds the outline from scratch.
        fillPath.reset();
        strokePath.reset();

        // x0 and y0 start at the bitmap-space point that lands on the view's top-left, undoing the
        // translation.
        float x0 = -translateX;
        float y0 = -translateY;
        float x1;
        float y1;

        // Pixel sizes become bitmap units because the matrix scales them back later; e.g. a 12 px
        // arrow with scale 2 spans 6 units.
        final float arrowOffset = this.arrowOffset / scale;
        final float arrowLength = this.arrowLength / scale;
        final float cornerRadius = this.cornerRadius / scale;
        final float cornerSize = 2 * cornerRadius;

        // Each branch adds x0 to x1; y1 already works out to height + translateY, mirroring y0 at
        // the bottom.
        x1 = width + translateX * 2;
        y1 = y0 + height + translateY * 2;

        fillPath.setFillType(Path.FillType.EVEN_ODD);

        switch (arrowDirection) {
            case LEFT: {
                // LEFT moves the body right by the arrow length to leave room for the tip at the
                // original x0; e.g. width 100, translateX 0 and length 6 put the body at 6..100
                // and the tip at x 0.
                x0 += arrowLength;
                x1 += x0 - arrowLength;

                RectF topLeftArc = new RectF(x0, y0, x0 + cornerSize, y0 + cornerSize);
                // Each stroke point is the matching fill point moved borderWidth / 2 toward the inside of
                // the shape.
                RectF topLeftStroke = new RectF(topLeftArc.left + this.borderWidth / 2.0f,
                        topLeftArc.top + this.borderWidth / 2.0f,
                        topLeftArc.right + this.borderWidth / 2.0f,
                        topLeftArc.bottom + this.borderWidth / 2.0f);
                // On the empty path, arcTo first moves to the arc's start on the left side at y0 +
                // cornerRadius, which is where close() later returns.
                fillPath.arcTo(topLeftArc, -180, 90);
                strokePath.addArc(topLeftStroke, -180, 90);

                fillPath.lineTo(x1 - cornerRadius, y0);
                strokePath.lineTo(x1 - cornerRadius - this.borderWidth / 2.0f, y0 + this.borderWidth / 2.0f);

                RectF topRightArc = new RectF(x1 - cornerSize, y0, x1, y0 + cornerSize);
                // Stroke rectangles are shifted, not shrunk, so each stroke arc keeps the fill's
                // corner radius.
                RectF topRightStroke = new RectF(topRightArc.left - this.borderWidth / 2.0f,
                        topRightArc.top + this.borderWidth / 2.0f,
                        topRightArc.right - this.borderWidth / 2.0f,
                        topRightArc.bottom + this.borderWidth / 2.0f);
                fillPath.arcTo(topRightArc, -90, 90);
                strokePath.arcTo(topRightStroke, -90, 90);

                fillPath.lineTo(x1, y1 - cornerRadius);
                strokePath.lineTo(x1 - this.borderWidth / 2.0f, y1 - cornerRadius - this.borderWidth / 2.0f);

                RectF bottomRightArc = new RectF(x1 - cornerSize, y1 - cornerSize, x1, y1);
                RectF bottomRightStroke = new RectF(bottomRightArc.left - this.borderWidth / 2.0f,
                        bottomRightArc.top - this.borderWidth / 2.0f,
                        bottomRightArc.right - this.borderWidth / 2.0f,
                        bottomRightArc.bottom - this.borderWidth / 2.0f);
                fillPath.arcTo(bottomRightArc, 0, 90);
                strokePath.arcTo(bottomRightStroke, 0, 90);

                //箭头尖端
                fillPath.lineTo(x0 - arrowLength, y1);
                strokePath.lineTo(x0 - arrowLength + this.borderWidth / 2.0f, y1 - this.borderWidth / 2.0f);

                // The tip sits level with the bottom edge, and this line meets the left side
                // arrowOffset above the bottom, so the bottom-left corner gets no arc.
                fillPath.lineTo(x0, y1 - arrowOffset);
                strokePath.lineTo(x0 + this.borderWidth / 2.0f, y1 - arrowOffset - this.borderWidth / 2.0f);

                break;
            }

            case RIGHT: {

                // RIGHT keeps x0 and pulls the right side in by the arrow length; e.g. width 100,
                // translateX 0 and length 6 give a body at 0..94 and a tip at x 100.
                x1 += x0 - arrowLength;

                RectF leftTopArc = new RectF(x0, y0, x0 + cornerSize, y0 + cornerSize);
                RectF leftTopStroke = new RectF(leftTopArc.left + this.borderWidth / 2.0f,
                        leftTopArc.top + this.borderWidth / 2.0f, leftTopArc.right + this.borderWidth / 2.0f,
                        leftTopArc.bottom + this.borderWidth / 2.0f);
                fillPath.arcTo(leftTopArc, -180, 90);
                strokePath.arcTo(leftTopStroke, -180, 90);

                fillPath.lineTo(x1 - cornerRadius, y0);
                strokePath.lineTo(x1 - cornerRadius - this.borderWidth / 2.0f, y0 + this.borderWidth / 2.0f);

                RectF rightTopArc = new RectF(x1 - cornerSize, y0, x1, y0 + cornerSize);
                RectF rightTopStroke = new RectF(rightTopArc.left - this.borderWidth / 2.0f,
                        rightTopArc.top + this.borderWidth / 2.0f,
                        rightTopArc.right - this.borderWidth / 2.0f,
                        rightTopArc.bottom + this.borderWidth / 2.0f);
                fillPath.arcTo(rightTopArc, -90, 90);
                strokePath.arcTo(rightTopStroke, -90, 90);

                // The right side stops arrowOffset above the bottom, runs out to the tip on the
                // bottom edge, then back along the bottom, so the bottom-right corner gets no arc.
                fillPath.lineTo(x1, y1 - arrowOffset);
                strokePath.lineTo(x1 - this.borderWidth / 2.0f, y1 - arrowOffset - this.borderWidth / 2.0f);

                fillPath.lineTo(x1 + arrowLength, y1);
                strokePath.lineTo(x1 + arrowLength - this.borderWidth / 2.0f, y1 - this.borderWidth / 2.0f);

                fillPath.lineTo(x0 + cornerRadius, y1);
                strokePath.lineTo(x0 + cornerRadius + this.borderWidth / 2.0f, y1 - this.borderWidth / 2.0f);

                RectF bottomLeftArc = new RectF(x0, y1 - cornerSize, x0 + cornerSize, y1);
                RectF bottomLeftStroke = new RectF(bottomLeftArc.left + this.borderWidth / 2.0f,
                        bottomLeftArc.top - this.borderWidth / 2.0f,
                        bottomLeftArc.right + this.borderWidth / 2.0f,
                        bottomLeftArc.bottom - this.borderWidth / 2.0f);
                fillPath.arcTo(bottomLeftArc, 90, 90);
                strokePath.arcTo(bottomLeftStroke, 90, 90);

                break;
            }

            case TOP: {

                // TOP keeps the full width and moves the body's top down by arrowOffset, leaving
                // that band for the arrow.
                x1 += x0;
                y0 += arrowOffset;

                // The tip is the original top-left point, and the arrow's base runs from it to x0
                // + arrowLength on the lowered top edge. The final lineTo goes straight back up
                // the left side to the tip, so the top-left corner has no arc.
                fillPath.moveTo(x0, y0 - arrowOffset);
                strokePath.moveTo(x0 + this.borderWidth / 2.0f, y0 - arrowOffset + this.borderWidth / 2.0f);
                fillPath.lineTo(x0 + arrowLength, y0);
                strokePath.lineTo(x0 + arrowLength + this.borderWidth / 2.0f, y0 + this.borderWidth / 2.0f);

                fillPath.lineTo(x1 - cornerRadius, y0);
                strokePath.lineTo(x1 - cornerRadius - this.borderWidth / 2.0f, y0 + this.borderWidth / 2.0f);

                float left = x1 - (2 * cornerRadius);
                float top = y0;
                float right = x1;
                float bottom = y0 + (2 * cornerRadius);
                RectF topRightArc = new RectF(left, top, right, bottom);
                RectF topRightStroke = new RectF(left - this.borderWidth / 2.0f,
                        top + this.borderWidth / 2.0f,
                        right - this.borderWidth / 2.0f,
                        bottom + this.borderWidth / 2.0f);
                // forceMoveTo false joins the arc to the current point with a straight line
                // instead of starting a new contour.
                fillPath.arcTo(topRightArc, -90, 90, false);
                strokePath.arcTo(topRightStroke, -90, 90, false);

                fillPath.lineTo(x1, y1 - cornerRadius);
                strokePath.lineTo(x1 - this.borderWidth / 2.0f, y1 - cornerRadius - this.borderWidth / 2.0f);

                //左,上,右,下
                left = x1 - (2 * cornerRadius);
                top = y1 - (2 * cornerRadius);
                right = x1;
                bottom = y1;
                RectF bottomRightArc = new RectF(left, top, right, bottom);
                RectF bottomRightStroke = new RectF(left - this.borderWidth / 2.0f,
                        top - this.borderWidth / 2.0f,
                        right - this.borderWidth / 2.0f,
                        bottom - this.borderWidth / 2.0f);
                fillPath.arcTo(bottomRightArc, 0, 90, false);
                strokePath.arcTo(bottomRightStroke, 0, 90, false);

                fillPath.lineTo(x0 + cornerRadius, y1);
                strokePath.lineTo(x0 + cornerRadius + this.borderWidth / 2.0f, y1 - this.borderWidth / 2.0f);

                //左,上,右,下
                left = x0;
                top = y1 - (2 * cornerRadius);
                right = x0 + (2 * cornerRadius);
                bottom = y1;
                RectF bottomLeftArc = new RectF(left, top, right, bottom);
                RectF bottomLeftStroke = new RectF(left + this.borderWidth / 2.0f,
                        top - this.borderWidth / 2.0f,
                        right + this.borderWidth / 2.0f,
                        bottom - this.borderWidth / 2.0f);
                fillPath.arcTo(bottomLeftArc, 90, 90, false);
                strokePath.arcTo(bottomLeftStroke, 90, 90, false);

                fillPath.lineTo(x0, y0 - arrowOffset);
                strokePath.lineTo(x0 + this.borderWidth / 2.0f, y0 - arrowOffset + this.borderWidth / 2.0f);

                break;
            }
        }

        // close() adds the last edge back to each contour's start; for LEFT and RIGHT that edge
        // runs up the left side to the first arc.
        this.fillPath.close();
        this.strokePath.close();
    }

    /**
     * 箭头方向
     */

    public enum ArrowDirection {
        /**
         * Declaration order sets the ordinals 0, 1 and 2 that init maps the direction attribute
         * to, so reordering changes which attribute value selects which side.
         */
        @SuppressLint("RtlHardcoded") LEFT,
        RIGHT,
        TOP
    }

    /**
     * 设置箭头方向
     *
     * @param arrowDirection 箭头方向
     */
    public void setArrowDirection(ArrowDirection arrowDirection) {
        // Like the offset setter, this takes effect only at the next calculate.
        this.arrowDirection = arrowDirection;
    }

}
