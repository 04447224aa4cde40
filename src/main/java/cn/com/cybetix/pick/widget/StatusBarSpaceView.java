/*
 * Empty view whose height always equals the status bar height reported by ScreenUtils. Its width
 * is still measured normally from the parent's spec.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.ScreenUtils;

public class StatusBarSpaceView extends View {
    public StatusBarSpaceView(Context context) {
        this(context, null);
    }

    public StatusBarSpaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarSpaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StatusBarSpaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        // EXACTLY replaces whatever height the parent asked for, so layout_height values such as
        // wrap_content or a fixed size have no effect.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
