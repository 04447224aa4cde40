// Stand-in for com.gongwen.marqueen.util.OnItemClickListener (MarqueeView is served by no registry): click on a marquee item.
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V view, E data, int position);
}
