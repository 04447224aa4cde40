/*
 * Moves an activity's window content into this swipe-back container and reacts to swipe events.
 * attachToActivity takes the decor view's first child and gives it the theme's window background.
 * It then moves that child into this layout and adds a zero-size view and this layout to the
 * decor. Two private superclass fields are written reflectively so the base class sees the same
 * activity and content. A swipe listener logs events and, on state 0 with a non-translucent theme,
 * calls SodaSwipeBackLayout.convertFromTranslucent.
 */
package cn.com.cybetix.pick.widget.swipback.master;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout;

import app.util2.ActivityLogger;

import java.lang.reflect.Field;

public class MySwipeBackLayout extends BaseSwipeBackLayout {
    /**
     * This constructor skips initTheme, so windowIsTranslucent stays false unless it is set from
     * outside.
     */
    public MySwipeBackLayout(Context context) {
        super(context);
    }

    public MySwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheme(context);
    }

    public MySwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme(context);
    }

    /**
     * Filled from the theme's windowIsTranslucent attribute by the two- and three-argument
     * constructors; while it is false, the swipe listener converts the activity on scroll state 0.
     */
    public boolean windowIsTranslucent = false;

    private void initTheme(Context mContext) {
        // Only index 0 is read afterwards; the windowBackground entry at index 1 is requested but
        // not used here.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowBackground
        });
        windowIsTranslucent = a.getBoolean(0, false);
        // recycle hands the TypedArray back to the framework, so every read must come before it.
        a.recycle();
    }

    public ViewGroup mContentView;

    @Override
    public void attachToActivity(final Activity activity) {
        // The superclass keeps its activity in a private field, set it reflectively
        try {
            Field mActivityInfo1 = this.getClass().getSuperclass().getDeclaredField("mActivity");
            mActivityInfo1.setAccessible(true);
            mActivityInfo1.set(this, activity);
        } catch (Exception exp) {
            // If the field lookup or write fails, the stack trace is printed and attaching carries
            // on.
            exp.printStackTrace();
        }
        try {
            int background = getLayoutBackground(activity);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
            // A resource id of 0 from getLayoutBackground clears the child's background.
            decorChild.setBackgroundResource(background);
            // The child must leave the decor before addView, because a view that still has a
            // parent cannot be added to another.
            decor.removeView(decorChild);
            addView(decorChild);
            mContentView = decorChild;
            try {
                Field mActivityInfo1 = this.getClass().getSuperclass().getDeclaredField("mContentView");
                mActivityInfo1.setAccessible(true);
                mActivityInfo1.set(this, decorChild);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            View view = new View(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            // The placeholder is added before this layout, so this layout comes after it in the
            // decor's child order.
            decor.addView(view);
            decor.addView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered even if reparenting threw, because this call sits outside
        // both try blocks.
        addListener(activity);
    }

    private void addListener(final Activity activity) {
        addSwipeListener(new SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                ActivityLogger.instance.logError("onScrollStateChange", "state:" + state + "--" + scrollPercent);
                if (state == 0 && !windowIsTranslucent) {
                    SodaSwipeBackLayout.convertFromTranslucent(activity);
                }
            }

            @Override
            public void onEdgeTouch(int edgeFlags) {
                ActivityLogger.instance.logError("onEdgeTouch", "edgeFlag:" + edgeFlags);
            }

            @Override
            public void onScrollOverThreshold() {
                ActivityLogger.instance.logError("onScrollOverThreshold", "");
            }
        });
    }

    /**
     * Returns the window background resource of the activity's theme.
     */
    private int getLayoutBackground(Activity activity) {
        final TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowBackground });
        // Yields 0 when the theme has no windowBackground or it is not a resource reference.
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Any exception from the base layout pass is printed and logged here instead of
            // propagating.
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityLogger.instance.logError("MySwipeBackLayout", "MySwipeBackLayoutOlLayout错误:" + e.getMessage());
        }
    }
}
