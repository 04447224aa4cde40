// Stand-in for com.gongwen.marqueen.MarqueeView (MarqueeView is served by no registry): a ViewFlipper that flips the views of its MarqueeFactory and reports item clicks.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ViewFlipper;

import androidx.annotation.AnimRes;

import com.gongwen.marqueen.util.OnItemClickListener;

import java.util.List;

public class MarqueeView<V extends View, E> extends ViewFlipper {

    private MarqueeFactory<V, E> factory;
    private OnItemClickListener<V, E> onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animations for the item coming in and the item going out. */
    public void setInAndOutAnim(@AnimRes int inAnimResId, @AnimRes int outAnimResId) {
        setInAnimation(getContext(), inAnimResId);
        setOutAnimation(getContext(), outAnimResId);
    }

    /** Shows the factory's item views (null clears the marquee). */
    public void setMarqueeFactory(MarqueeFactory<V, E> factory) {
        if (this.factory != null && this.factory != factory) {
            this.factory.attachTo(null);
        }
        this.factory = factory;
        if (factory != null) {
            factory.attachTo(this);
        }
        showFactoryViews();
    }

    public void setOnItemClickListener(OnItemClickListener<V, E> listener) {
        this.onItemClickListener = listener;
    }

    void showFactoryViews() {
        removeAllViews();
        if (factory == null) {
            return;
        }
        List<V> views = factory.getMarqueeViews();
        final List<E> data = factory.getData();
        for (int i = 0; i < views.size(); i++) {
            final V view = views.get(i);
            final int position = i;
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(view, position < data.size() ? data.get(position) : null, position);
                    }
                }
            });
            addView(view);
        }
    }
}
