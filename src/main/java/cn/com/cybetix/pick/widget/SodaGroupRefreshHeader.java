/*
 * Relays pull progress from a SmartRefresh layout to an optional MyHeadView, and springs that view
 * back to zero after release. onInitialized must run before onReleased, because it stores the
 * kernel that onReleased uses and turns off over-scroll drag on the layout. onMoving keeps the
 * last accepted offset and percent in fields. onReleased starts a ValueAnimator from the stored
 * percent, and each frame feeds back into onMoving with isDragging true and offset 0. setUp can
 * attach or detach the head view at any time.
 */
package cn.com.cybetix.pick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.header.FalsifyHeader;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Header that passes pull progress to an optional head view and springs it back by itself when
 * onReleased() is called.
 */
public class SodaGroupRefreshHeader extends FalsifyHeader implements RefreshHeader {
    @Nullable
    public MyHeadView headView;
    /**
     * When true, onMoving accepts only drag moves and ignores the moves the layout animates by
     * itself.
     */
    public boolean fixedHeader = false;
    /**
     * Last offset passed on; it decides whether a later negative offset is clamped to zero or
     * dropped.
     */
    public int lastOffset = 0;
    /**
     * Last percent passed on; onReleased animates from this value down to 0.
     */
    public float pullPercent;
    public RefreshKernel refreshKernel;
    public RefreshLayout refreshLayout;

    public SodaGroupRefreshHeader(Context context) {
        super(context);
    }

    public SodaGroupRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaGroupRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMoving(final boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // A fixed header only follows the finger and drops non-drag moves. The spring-back in
        // onReleased() passes isDragging true to get past this.
        if (isDragging || !fixedHeader) {
            // After a visible pull, one negative offset is clamped to 0 so the head view fully
            // collapses; later negatives are dropped. Example: offsets 40, -5, -10 reach the head
            // view as 40, then 0, then nothing.
            if (offset < 0) {
                if (lastOffset > 0) {
                    offset = 0;
                    percent = 0f;
                } else {
                    return;
                }
            }

            lastOffset = offset;
            pullPercent = percent;

            if (headView != null) {
                headView.updateHeight(percent, offset);
                headView.postInvalidate();
            }
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        refreshKernel = kernel;
        refreshLayout = kernel.getRefreshLayout();
        refreshLayout.setEnableOverScrollDrag(false);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Asks the kernel to move the content back to rest; refreshKernel is only set by
        // onInitialized.
        refreshKernel.animSpinner(0);

        // Animates the header back to its resting position.
        if (pullPercent > 0) {
            // Example: pullPercent 0.6 gives frames from 0.6 down to 0 over 300 ms. Each frame
            // goes to onMoving with offset 0, so it is never dropped as negative.
            ValueAnimator animator = ValueAnimator.ofFloat(pullPercent, 0f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float percent = (float) valueAnimator.getAnimatedValue();
                    onMoving(true, percent, 0, 0, 0);
                }
            });
            animator.start();
            // Cleared at once; the animation frames then write their values back through onMoving
            // and finish at 0.
            pullPercent = 0;
        }
    }

    /**
     * Passing null detaches the view, after which progress updates reach nothing.
     */
    public void setUp(@Nullable MyHeadView headView) {
        this.headView = headView;
    }
}
