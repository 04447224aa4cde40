/*
 * Lets a screen be closed by dragging its content right from the left edge. Touches go to a
 * ViewDragHelper whose callback captures only the content and keeps it between 0 and the layout
 * width. Each move updates contentLeft and scrollPercent, which onLayout, the dimming scrim and
 * the listeners read. Releasing with rightward speed or past 0.3 of the width settles the content
 * out, and computeScroll drives that animation. Reaching the full width finishes the activity,
 * found through attachToActivity or the context chain.
 */
package cn.com.cybetix.pick.widget.swipback.master;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user close a screen by dragging its content to the right from the left edge. The
 * content is the view moved in by {@link #attachToActivity}, or else the first child. Released
 * past a third of the width it slides out and the activity finishes; otherwise it slides back.
 */
public class BaseSwipeBackLayout extends FrameLayout {

    /**
     * Reports the drag of the content.
     */
    public interface SwipeListener {
        /**
         * @param state         one of ViewDragHelper's STATE_IDLE, STATE_DRAGGING, STATE_SETTLING
         * @param scrollPercent how far the content is moved, from 0 to 1
         */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlags);

        void onScrollOverThreshold();
    }

    /**
     * Fraction of the layout width, e.g. 324 pixels on a 1080-pixel layout. onScrollOverThreshold
     * fires at most once per edge touch when it is reached, and a release beyond it slides the
     * content out.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /**
     * Alpha of the black scrim when the content has barely moved; it fades linearly to zero at
     * full width.
     */
    private static final int SCRIM_ALPHA = 0x99;

    private Activity mActivity;
    private View mContentView;
    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private float scrollPercent;
    /**
     * Kept so onLayout can put the content back at its dragged position.
     */
    private int contentLeft;
    private boolean overThresholdReported;

    public BaseSwipeBackLayout(Context context) {
        this(context, null);
    }

    public BaseSwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge is tracked, and tryCaptureView also requires a left-edge touch.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The decor's first child must leave the decor before addView, since a view can have only
        // one parent. This layout then takes its place in the decor.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Width in pixels of the strip along the left edge where a drag may start.
     */
    public void setEdgeSize(int size) {
        dragHelper.setEdgeSize(size);
    }

    private View content() {
        if (mContentView != null) {
            return mContentView;
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private Activity activity() {
        if (mActivity != null) {
            return mActivity;
        }
        Context context = getContext();
        // Without attachToActivity, walks the ContextWrapper chain to the Activity; null if the
        // chain has none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException from the helper is treated as not intercepting, so
            // the event still reaches the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always claims the event, so the rest of the gesture arrives here for the helper.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = content();
        if (content != null && contentLeft != 0) {
            // A layout pass puts the content back at its laid-out left edge; offsetting by
            // contentLeft minus the current left restores the drag. For example, left 0 after
            // layout and contentLeft 300 shifts it 300 pixels.
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Moves the content one frame of the settle animation and asks for another frame until
        // settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The area the content has left is dimmed, fading out as the content moves away.
        if (child == content() && contentLeft > 0) {
            // At scrollPercent 0.5 the alpha is 0x99 * 0.5 = 76. Shifting it into the top byte
            // gives black at that alpha, clipped to the strip left of the content.
            int alpha = (int) (SCRIM_ALPHA * (1 - scrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == content() && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            overThresholdReported = false;
            for (SwipeListener listener : listeners) {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat horizontal moves over the content as drags.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content from moving left of 0 or beyond the right edge.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top pins the content vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // For example, left 540 on width 1080 gives 0.5. A zero width yields 0 instead of
            // dividing by zero.
            scrollPercent = getWidth() > 0 ? Math.abs((float) left / getWidth()) : 0f;
            if (scrollPercent >= SCROLL_THRESHOLD && !overThresholdReported) {
                overThresholdReported = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            invalidate();
            // At 1 the content is fully off screen. The isFinishing check stops repeat calls at
            // full width from finishing twice, and overridePendingTransition(0, 0) drops the exit
            // animation since the screen has already slid away.
            if (scrollPercent >= 1f) {
                Activity activity = activity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Any rightward velocity, or a position past the threshold, sends the content out;
            // otherwise it returns. Released at 0.2 with no velocity, it slides back to 0.
            int target = (xvel > 0 || scrollPercent > SCROLL_THRESHOLD) ? getWidth() : 0;
            // Starts the settle, which computeScroll then advances frame by frame.
            dragHelper.settleCapturedViewAt(target, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                // Listeners get the new state with the position at the moment of the change.
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
