package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import h.p.a.b.a.RefreshFooter;
import h.p.a.b.a.RefreshLayout;
import h.p.a.b.b.RefreshState;
import h.p.a.b.d.a;
import h.p.a.b.d.c_2;

/**
 * Classic footer with a grey arrow and progress drawable, both centred, and the other views
 * hidden.
 */
public class SDClassicsFooter extends InternalClassics<SDClassicsFooter> implements RefreshFooter {

    public SDClassicsFooter(Context context) {
        this(context, null);
    }

    public SDClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        d.setVisibility(View.GONE);

        n = 200;

        i = new a();
        i.a(0xFF666666);
        e.setImageDrawable(i);

        j = new c_2();
        j.a(0xFF666666);
        f.setImageDrawable(j);

        // One params object is shared by e and f, so both are centred. Any later change to it
        // affects both views.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) e.getLayoutParams();
        params.addRule(CENTER_IN_PARENT);
        e.setLayoutParams(params);
        f.setLayoutParams(params);
        g.setVisibility(GONE);
    }

    @Override
    public void a(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = e;
        // While noMoreData is set, state changes never show or rotate the arrow.
        if (!noMoreData) {
            switch (newState) {
                case None:
                    arrowView.setVisibility(VISIBLE);
                    // falls through: the arrow is also turned up
                case PullUpToLoad:
                    // 180 degrees while pulling up; ReleaseToLoad turns it back to 0.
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
    public boolean a(boolean noMoreData) {
        // Visibility changes only when the flag actually flips. The result is true either way.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = e;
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
