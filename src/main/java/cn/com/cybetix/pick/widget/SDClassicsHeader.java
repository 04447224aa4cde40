/*
 * Pull-to-refresh header for SmartRefreshLayout built on InternalClassics. The constructor hides
 * the title and the centre layout, gives the arrow and progress views new drawables in one colour,
 * centres them and starts with the arrow invisible. onStateChanged then shows, turns or hides the
 * arrow as the refresh state moves.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

public class SDClassicsHeader extends InternalClassics<SDClassicsHeader> implements RefreshHeader {

    public SDClassicsHeader(Context context) {
        this(context, null);
    }

    public SDClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleText.setVisibility(View.GONE);

        mFinishDuration = 200;

        mArrowDrawable = new ArrowDrawable();
        mArrowDrawable.setColor(0xFF666666);
        mArrowView.setImageDrawable(mArrowDrawable);

        mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(0xFF666666);
        mProgressView.setImageDrawable(mProgressDrawable);

        // Both views share this params object, so they sit centred on top of each other.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        mArrowView.setLayoutParams(params);
        mProgressView.setLayoutParams(params);
        mCenterLayout.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so showing it later
        // does not shift anything.
        mArrowView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        // The arrow is shown only on PullDownToRefresh and hidden again on None. Rotation 0 is the
        // pull position and 180 the release position. States without a case, such as
        // RefreshFinish, leave the arrow unchanged.
        switch (newState) {
            case None:
                arrowView.setVisibility(View.INVISIBLE);
                break;
            case PullDownToRefresh:
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToTwoLevel:
                arrowView.animate().rotation(0);
                break;
            case RefreshReleased:
                arrowView.setVisibility(GONE);
                break;
        }
    }


}
