package cn.com.cybetix.pick.widget.swipback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Method;

import cn.com.cybetix.pick.widget.swipback.master.MySwipeBackLayout;

/**
 * The app's swipe-back container: dragging its content to the right from the left edge closes
 * the screen.
 */
public class SodaSwipeBackLayout extends MySwipeBackLayout {

    public SodaSwipeBackLayout(Context context) {
        super(context);
    }

    public SodaSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaSwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes a translucent activity window opaque again, so the screen below stops being drawn.
     * Where the platform offers no way to do so, nothing changes.
     */
    public static void convertFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignore) {
        }
    }
}
