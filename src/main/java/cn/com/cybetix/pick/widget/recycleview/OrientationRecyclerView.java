/*
 * Resolves touch conflicts with scrolling ancestors using the orientation of the
 * LinearLayoutManager, which setLayoutManager copies into orientation. A horizontal list that can
 * scroll asks each ancestor below the nearest ViewPager not to intercept. onInterceptTouchEvent
 * only takes a drag whose dominant axis matches the list. The view also clips itself to a rounded
 * outline from the roundCorner attribute and logs scrollBy and scrollToPosition calls.
 */
package cn.com.cybetix.pick.widget.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.cybetix.pick.R;

import app.util2.ActivityLogger;

public class OrientationRecyclerView extends RecyclerView {
    public float downX = 0, downY = 0;
    public int orientation;
    public boolean scrolling;

    public OrientationRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public OrientationRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Until setLayoutManager supplies a LinearLayoutManager, the list is treated as vertical.
        if (!(getLayoutManager() instanceof LinearLayoutManager)) this.orientation = VERTICAL;
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True while a drag or fling is in progress, and false once the list is idle.
                scrolling = newState != SCROLL_STATE_IDLE;
            }
        });
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OrientationRecyclerView);
            // A radius of 0 or a missing attribute leaves the outline alone. Otherwise the
            // provider rounds all four corners at the view's current size, and setClipToOutline
            // clips the content to them.
            int radius = a.getDimensionPixelSize(R.styleable.OrientationRecyclerView_roundCorner, 0);
            if (radius > 0) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                setClipToOutline(true);
            }
            a.recycle();
        }
    }

    @Override
    public int getMinFlingVelocity() {
        // Measured in pixels per second; the lower threshold lets slow horizontal swipes still
        // fling.
        return orientation == HORIZONTAL ? 20 : super.getMinFlingVelocity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event, including ACTION_DOWN, while the list can scroll in either
        // direction. The walk stops when the next parent is a ViewPager or null.
        if (orientation == HORIZONTAL && (canScrollHorizontally(-1) || canScrollHorizontally(1))) {
            ViewParent parent = this;
            while (parent != null && !((parent = parent.getParent()) instanceof ViewPager)) {
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean allow = true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the ACTION_DOWN point. Example: a drag of dx 30 and
                // dy 10 gives false in a vertical list, so the parent may intercept and this view
                // returns false. In a horizontal list that can scroll, the same drag gives true
                // and the parent is told not to intercept.
                float differenceX = Math.abs(ev.getX() - downX);
                float differenceY = Math.abs(ev.getY() - downY);
                boolean setScrollState = true;

                if (orientation == VERTICAL) {
                    setScrollState = differenceY > differenceX;
                } else if (orientation == HORIZONTAL) {
                    setScrollState = differenceY < differenceX && (canScrollHorizontally(-1) || canScrollHorizontally(1));
                }

                if (orientation == HORIZONTAL && setScrollState) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                allow = setScrollState;
                break;
        }
        // Other actions, and orientations other than VERTICAL or HORIZONTAL, keep allow true and
        // fall through to RecyclerView's own interception.
        if (!allow) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layout).getOrientation();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        // Each call writes a log entry with the y offset; scrollToPosition logs its target
        // position the same way.
        ActivityLogger.instance.logInfo("itemCount滚动", y + "");
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        ActivityLogger.instance.logInfo("itemCount滚动位置", position + "");
    }

}
