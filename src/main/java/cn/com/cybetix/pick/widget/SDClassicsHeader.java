package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import h.p.a.b.a.RefreshHeader;
import h.p.a.b.a.RefreshLayout;
import h.p.a.b.b.RefreshState;
import h.p.a.b.d.a;
import h.p.a.b.d.c_2;

public class SDClassicsHeader extends InternalClassics<SDClassicsHeader> implements RefreshHeader {

    public SDClassicsHeader(Context context) {
        this(context, null);
    }

    public SDClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same setup as SDClassicsFooter: views hidden, a grey arrow and progress drawable,
        // centred with shared layout params.
        d.setVisibility(View.GONE);

        n = 200;

        i = new a();
        i.a(0xFF666666);
        e.setImageDrawable(i);

        j = new c_2();
        j.a(0xFF666666);
        f.setImageDrawable(j);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) e.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        e.setLayoutParams(params);
        f.setLayoutParams(params);
        g.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the arrow's space, and matches what the None state
        // sets.
        e.setVisibility(View.INVISIBLE);
    }


    @Override
    public void a(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = e;
        // The arrow sits at 0 degrees while pulling and turns to 180 once releasing would refresh.
        // It is hidden while loading or refreshing, and invisible at rest.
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
            // Turned back to 0 so the two-level release does not show the "release to refresh"
            // direction.
            case ReleaseToTwoLevel:
                arrowView.animate().rotation(0);
                break;
            case RefreshReleased:
                arrowView.setVisibility(GONE);
                break;
        }
    }


}
