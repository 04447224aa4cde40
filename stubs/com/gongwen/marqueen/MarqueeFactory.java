// Stand-in for com.gongwen.marqueen.MarqueeFactory (MarqueeView is served by no registry): turns data items into the views a MarqueeView flips.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<V extends View, E> {

    protected Context mContext;
    private final List<V> views = new ArrayList<>();
    private final List<E> data = new ArrayList<>();
    private MarqueeView<V, E> marqueeView;

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    /** Builds (or reuses) the view that shows one item. */
    protected abstract V generateMarqueeItemView(E data);

    /** Replaces the items; null means none. Each item gets its view at once. */
    public void setData(List<E> data) {
        this.data.clear();
        this.views.clear();
        if (data != null) {
            this.data.addAll(data);
            for (E item : data) {
                views.add(generateMarqueeItemView(item));
            }
        }
        if (marqueeView != null) {
            marqueeView.showFactoryViews();
        }
    }

    List<V> getMarqueeViews() {
        return views;
    }

    List<E> getData() {
        return data;
    }

    void attachTo(MarqueeView<V, E> view) {
        this.marqueeView = view;
    }
}
