// Stand-in for com.yalantis.ucrop.view.GestureCropImageView (uCrop: the served 2.2.0 cannot serve the app's callers): pinch/drag/double-tap the image under a crop rectangle, then crop the covered part of the bitmap and save it.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.CropBoundsChangeListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike uCrop's view, which also turns the image with a two-finger rotation gesture, this one
 * only pans and zooms, so the listener's onRotate is never reached from here.
 */
public class GestureCropImageView extends TransformImageView {

    /** How far past the smallest covering scale the user may zoom in. */
    private static final float MAX_SCALE_MULTIPLIER = 10f;
    /**
     * The image settles back over the crop area in 300 ms here, while uCrop's own default for this
     * animation is 500 ms.
     */
    private static final long WRAP_DURATION_MS = 300L;

    private final RectF mCropRect = new RectF();
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private ValueAnimator mWrapAnimator;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float max = minCoverScale() * MAX_SCALE_MULTIPLIER;
                if (getCurrentScale() * factor > max) {
                    factor = max / getCurrentScale();
                }
                postScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float max = minCoverScale() * MAX_SCALE_MULTIPLIER;
                // A double tap multiplies the scale by up to 2 in one jump and only then animates
                // the settle. uCrop instead animates the zoom itself toward its double-tap target
                // scale.
                float factor = Math.min(2f, max / getCurrentScale());
                postScale(factor, e.getX(), e.getY());
                setImageToWrapCropBounds(true);
                return true;
            }
        });
    }

    /** Receives the aspect ratio the loaded image proposes for the crop area. */
    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.mCropBoundsChangeListener = listener;
    }

    /** Stops a running settle animation where it is. */
    public void cancelAllAnimations() {
        if (mWrapAnimator != null) {
            mWrapAnimator.cancel();
            mWrapAnimator = null;
        }
    }

    /**
     * Crops the part of the image under the crop rectangle, writes it to the output Uri given to
     * {@link #setImageUri} in the background, and answers on the main thread.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat compressFormat, final int compressQuality,
                                 final BitmapCropCallback cropCallback) {
        cancelAllAnimations();
        setImageToWrapCropBounds(false);
        final Bitmap source = getViewBitmap();
        final Uri output = getImageOutputUri();
        if (source == null || source.isRecycled() || output == null || mCropRect.isEmpty()) {
            answerFailure(cropCallback, new IllegalStateException(source == null ? "no image loaded" : "no crop area or output"));
            return;
        }
        // The crop rectangle in bitmap pixels.
        Matrix inverse = new Matrix();
        mCurrentImageMatrix.invert(inverse);
        RectF area = new RectF(mCropRect);
        inverse.mapRect(area);
        final int left = clamp(Math.round(area.left), 0, source.getWidth() - 1);
        final int top = clamp(Math.round(area.top), 0, source.getHeight() - 1);
        final int width = clamp(Math.round(area.width()), 1, source.getWidth() - left);
        final int height = clamp(Math.round(area.height()), 1, source.getHeight() - top);
        final Context context = getContext().getApplicationContext();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                    // The output file gets no EXIF tags here, whereas uCrop's crop copies the
                    // source image's EXIF data into the result.
                    try (OutputStream out = openOutput(context, output)) {
                        if (!cropped.compress(compressFormat, compressQuality, out)) {
                            throw new IOException("could not encode the cropped image");
                        }
                    } finally {
                        if (cropped != source) {
                            cropped.recycle();
                        }
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropCallback != null) {
                                cropCallback.onBitmapCropped(output, left, top, width, height);
                            }
                        }
                    });
                } catch (Exception | OutOfMemoryError e) {
                    answerFailure(cropCallback, e);
                }
            }
        });
    }

    /** The crop rectangle moved or changed size (view coordinates); the image is fitted to cover it. */
    void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        if (getViewBitmap() != null) {
            fitImageToCropRect();
        }
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null) {
            return;
        }
        if (mCropRect.isEmpty()) {
            mCropRect.set(0, 0, getWidth(), getHeight());
        }
        fitImageToCropRect();
        if (mCropBoundsChangeListener != null && bitmap.getHeight() > 0) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(bitmap.getWidth() / (float) bitmap.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getViewBitmap() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds(true);
        }
        return true;
    }

    /** Smallest scale at which the image still covers the crop rectangle. */
    private float minCoverScale() {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return 1f;
        }
        return Math.max(mCropRect.width() / bitmap.getWidth(), mCropRect.height() / bitmap.getHeight());
    }

    /** Scales the image to just cover the crop rectangle and centres it there. */
    private void fitImageToCropRect() {
        cancelAllAnimations();
        Bitmap bitmap = getViewBitmap();
        float scale = minCoverScale();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(mCropRect.centerX() - bitmap.getWidth() * scale / 2f,
                mCropRect.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(m);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
        }
    }

    /** Moves (and if needed enlarges) the image so that it covers the whole crop rectangle again. */
    private void setImageToWrapCropBounds(boolean animate) {
        if (getViewBitmap() == null || mCropRect.isEmpty()) {
            return;
        }
        final Matrix target = new Matrix(mCurrentImageMatrix);
        RectF image = currentImageRect();
        if (image.width() < mCropRect.width() || image.height() < mCropRect.height()) {
            float grow = Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height());
            target.postScale(grow, grow, mCropRect.centerX(), mCropRect.centerY());
            image.set(0, 0, getViewBitmap().getWidth(), getViewBitmap().getHeight());
            target.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        if (image.left > mCropRect.left) {
            dx = mCropRect.left - image.left;
        } else if (image.right < mCropRect.right) {
            dx = mCropRect.right - image.right;
        }
        if (image.top > mCropRect.top) {
            dy = mCropRect.top - image.top;
        } else if (image.bottom < mCropRect.bottom) {
            dy = mCropRect.bottom - image.bottom;
        }
        target.postTranslate(dx, dy);
        if (target.equals(mCurrentImageMatrix)) {
            return;
        }
        if (!animate) {
            setImageMatrix(target);
            return;
        }
        cancelAllAnimations();
        final float[] from = new float[9];
        final float[] to = new float[9];
        mCurrentImageMatrix.getValues(from);
        target.getValues(to);
        final float[] now = new float[9];
        final Matrix step = new Matrix();
        mWrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWrapAnimator.setDuration(WRAP_DURATION_MS);
        mWrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * t;
                }
                step.setValues(now);
                setImageMatrix(step);
            }
        });
        mWrapAnimator.start();
    }

    private void answerFailure(final BitmapCropCallback callback, final Throwable t) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCropFailure(t);
                }
            }
        });
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot write " + uri);
        }
        return out;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
