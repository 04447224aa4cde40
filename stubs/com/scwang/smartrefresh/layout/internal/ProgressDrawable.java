// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.internal.ProgressDrawable (a turning spinner with setColor).
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.LinearInterpolator;

/** Twelve spokes of fading alpha; start() turns them one step at a time until stop(). */
public class ProgressDrawable extends PaintDrawable implements Animatable {

    private static final int SPOKES = 12;

    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0, SPOKES);
    private int mStep;
    private int mAlpha = 255;

    public ProgressDrawable() {
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (Integer) animation.getAnimatedValue() % SPOKES;
                if (step != mStep) {
                    mStep = step;
                    invalidateSelf();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int size = size();
        if (size == 0) {
            return;
        }
        float stroke = Math.max(1f, size / 12f);
        mPaint.setStrokeWidth(stroke);
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float outer = size / 2f - stroke / 2f;
        float inner = outer / 2f;
        int color = mPaint.getColor();
        canvas.save();
        canvas.rotate(mStep * 360f / SPOKES, cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // The spoke just ahead of the turn is the brightest, the rest fade behind it.
            int alpha = (alphaOf(color) * mAlpha / 255) * (i + 1) / SPOKES;
            mPaint.setAlpha(alpha);
            canvas.drawLine(cx, cy - inner, cx, cy - outer, mPaint);
            canvas.rotate(360f / SPOKES, cx, cy);
        }
        canvas.restore();
        mPaint.setColor(color);
    }

    private static int alphaOf(int color) {
        return color >>> 24;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
