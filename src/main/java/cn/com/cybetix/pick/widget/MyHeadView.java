/*
 * RelativeLayout whose height is a base value plus an offset. The base comes from a styled
 * dimension or from setDefaultHeight, and updateHeight writes base plus moveYHeight into the
 * layout params.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.cybetix.pick.R;

public class MyHeadView extends RelativeLayout {

    public MyHeadView(Context context) {
        this(context, null);
    }

    public MyHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyHeadView);
            // Without the attribute the base is -1; when attrs is null it stays 0.
            height = typedArray.getDimension(0, -1);
            typedArray.recycle();
        }
    }

    public float height;

    public void setDefaultHeight(float height) {
        this.height = height;
    }

    /**
     * fraction is not used. Example: a base of 200 and moveYHeight of 50 give a height of 250 px;
     * a base of -1 and an offset of 0 give -1, which LayoutParams reads as MATCH_PARENT.
     */
    public void updateHeight(float fraction, int moveYHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Before the view has layout params, such as before it is added to a parent, the call does
        // nothing.
        if (layoutParams != null) {
            layoutParams.height = (int) (height + moveYHeight);
            setLayoutParams(layoutParams);
        }
    }
}
