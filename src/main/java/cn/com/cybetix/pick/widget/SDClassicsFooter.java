/*
 * Load-more footer for SmartRefreshLayout built on InternalClassics. The constructor hides the
 * title and the centre layout, gives the arrow and progress views new drawables in one colour and
 * centres them. onStateChanged turns or hides the arrow for each load state. setNoMoreData hides
 * the arrow and stops those updates until it is cleared.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

public class SDClassicsFooter extends InternalClassics<SDClassicsFooter> implements RefreshFooter {

    public SDClassicsFooter(Context context) {
        this(context, null);
    }

    public SDClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleText.setVisibility(View.GONE);

        // Replaces the finish duration inherited from InternalClassics with 200.
        mFinishDuration = 200;

        mArrowDrawable = new ArrowDrawable();
        mArrowDrawable.setColor(0xFF666666);
        mArrowView.setImageDrawable(mArrowDrawable);

        mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(0xFF666666);
        mProgressView.setImageDrawable(mProgressDrawable);

        // One params object is shared by mArrowView and mProgressView, so both are centred. Any
        // later change to it affects both views.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        mArrowView.setLayoutParams(params);
        mProgressView.setLayoutParams(params);
        mCenterLayout.setVisibility(GONE);
    }

    /**
     * While noMoreData is true every state is ignored, so the arrow stays hidden. States without a
     * case, such as LoadFinish, leave the arrow as it was.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        if (!noMoreData) {
            switch (newState) {
                case None:
                    arrowView.setVisibility(VISIBLE);
                    // falls through: the arrow is also turned up
                case PullUpToLoad:
                    // rotation sets an absolute angle, so repeating the same state does not add
                    // more turn: 180 points one way and 0 the other.
                    arrowView.animate().rotation(180);
                    break;
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    break;
                case ReleaseToLoad:
                    arrowView.animate().rotation(0);
                    break;
                case Refreshing:
                    arrowView.setVisibility(GONE);
                    break;
            }
        }
    }

    public boolean noMoreData = false;

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only when the value changes, and returns true in every case.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = mArrowView;
            if (noMoreData) {
                arrowView.setVisibility(GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
        } else {
            return true;
        }
        return true;
    }

}
