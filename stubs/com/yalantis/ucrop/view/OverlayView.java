// Stand-in for com.yalantis.ucrop.view.OverlayView (uCrop: the served 2.2.0 cannot serve the app's callers): draws the crop frame, its grid and the dimmed area around it, and tells the image where the crop rectangle is.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike uCrop's overlay, this one handles no touches, so the user cannot drag or resize the crop
 * frame (there is no freestyle crop). The rectangle follows only the layout, the padding and the
 * target ratio.
 */
public class OverlayView extends View {

    /** Told whenever the crop rectangle changes. */
    interface CropRectListener {
        void onCropRectChanged(RectF cropRect);
    }

    private static final int DIMMED_COLOR = 0x8C000000;
    private static final int GRID_ROWS = 2;
    private static final int GRID_COLUMNS = 2;

    private final RectF mCropViewRect = new RectF();
    private final Path mDimPath = new Path();
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTargetAspectRatio;
    private boolean mCircleDimmedLayer;
    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;
    private CropRectListener mCropRectListener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDimPaint.setColor(DIMMED_COLOR);
        mDimPaint.setStyle(Paint.Style.FILL);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(dp(1));
        mGridPaint.setColor(0x80FFFFFF);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(dp(1));
    }

    /** Dims a circle's outside instead of the rectangle's. */
    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    /** Grid line width in pixels. */
    public void setCropGridStrokeWidth(int width) {
        mGridPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Frame line width in pixels. */
    public void setCropFrameStrokeWidth(int width) {
        mFramePaint.setStrokeWidth(width);
        invalidate();
    }

    /** Width / height of the crop rectangle; 0 or less uses the whole view. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (getWidth() > 0 && getHeight() > 0) {
            updateCropRect();
        }
    }

    float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    void setCropRectListener(CropRectListener listener) {
        mCropRectListener = listener;
        if (listener != null && !mCropViewRect.isEmpty()) {
            listener.onCropRectChanged(new RectF(mCropViewRect));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateCropRect();
        }
    }

    /** The largest rectangle of the target ratio that fits inside the padding, centred. */
    private void updateCropRect() {
        float areaLeft = getPaddingLeft();
        float areaTop = getPaddingTop();
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        float width = areaWidth;
        float height = areaHeight;
        if (mTargetAspectRatio > 0) {
            if (areaWidth / areaHeight > mTargetAspectRatio) {
                width = areaHeight * mTargetAspectRatio;
            } else {
                height = areaWidth / mTargetAspectRatio;
            }
        }
        float left = areaLeft + (areaWidth - width) / 2f;
        float top = areaTop + (areaHeight - height) / 2f;
        mCropViewRect.set(left, top, left + width, top + height);
        invalidate();
        if (mCropRectListener != null) {
            mCropRectListener.onCropRectChanged(new RectF(mCropViewRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) {
            return;
        }
        mDimPath.reset();
        mDimPath.setFillType(Path.FillType.EVEN_ODD);
        mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mCircleDimmedLayer) {
            mDimPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                    Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2f, Path.Direction.CW);
        } else {
            mDimPath.addRect(mCropViewRect, Path.Direction.CW);
        }
        canvas.drawPath(mDimPath, mDimPaint);

        if (mShowCropGrid) {
            for (int i = 1; i <= GRID_COLUMNS; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / (GRID_COLUMNS + 1);
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mGridPaint);
            }
            for (int i = 1; i <= GRID_ROWS; i++) {
                float y = mCropViewRect.top + mCropViewRect.height() * i / (GRID_ROWS + 1);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mGridPaint);
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mFramePaint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
