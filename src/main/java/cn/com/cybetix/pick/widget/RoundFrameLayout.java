/*
 * FrameLayout that clips itself and its children to a rounded rectangle when XML gives a positive
 * corner radius. The radius is read once, at construction. The outline provider then sizes the
 * rectangle from the view's current width and height each time the outline is requested, so the
 * rounding follows resizes.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.cybetix.pick.R;

public class RoundFrameLayout extends FrameLayout {

    /**
     * A view built in code has no attributes, so no rounding is set up.
     */
    public RoundFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            // The radius is held in a local before recycle, so the provider keeps working after
            // the TypedArray is returned. A radius of 0 or less installs no provider and leaves
            // clipping off.
            int radius = typedArray.getDimensionPixelSize(0, 0);
            if (radius > 0) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                setClipToOutline(true);
            }
            typedArray.recycle();
        }
    }
}
