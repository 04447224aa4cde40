// Stand-in for SmartRefreshLayout 1.x: replaces com.scwang.smartrefresh.layout.internal.InternalClassics (base of the classic header/footer: arrow, spinner and title).
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Row with the arrow (or, while working, the spinner) left of a centred title block. Subclasses
 * may replace the drawables and hide parts; they drive the arrow from onStateChanged.
 */
public abstract class InternalClassics<T extends InternalClassics<?>> extends RelativeLayout implements RefreshInternal {

    protected TextView mTitleText;
    protected ImageView mArrowView;
    protected ImageView mProgressView;
    protected LinearLayout mCenterLayout;
    protected ArrowDrawable mArrowDrawable;
    protected ProgressDrawable mProgressDrawable;
    /** Milliseconds the finished state stays shown before the layout closes. */
    protected int mFinishDuration = 500;

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int iconSize = dp(20);
        setMinimumHeight(dp(60));

        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setId(View.generateViewId());
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setTextColor(0xFF666666);
        mCenterLayout.addView(mTitleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, centerParams);

        mArrowDrawable = new ArrowDrawable();
        mArrowView = new ImageView(context);
        mArrowView.setImageDrawable(mArrowDrawable);
        addView(mArrowView, iconParams(iconSize));

        mProgressDrawable = new ProgressDrawable();
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, iconParams(iconSize));
    }

    private RelativeLayout.LayoutParams iconParams(int size) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(CENTER_VERTICAL);
        params.addRule(LEFT_OF, mCenterLayout.getId());
        params.rightMargin = dp(20);
        return params;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Shows the view and starts whatever mProgressDrawable holds, while the library starts the
     * progress view's current drawable when it is Animatable and otherwise spins the view itself,
     * so a drawable swapped into mProgressView alone stays still here.
     */
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mProgressView.setVisibility(VISIBLE);
        if (mProgressDrawable != null) {
            mProgressDrawable.start();
        }
    }

    /**
     * Likewise stops only mProgressDrawable, where the library stops the view's own drawable or
     * resets the view's rotation.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (mProgressDrawable != null) {
            mProgressDrawable.stop();
        }
        mProgressView.setVisibility(GONE);
        return mFinishDuration;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
