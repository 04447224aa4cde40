/*
 * Holds a corner radius and a fill colour, and keeps the background drawable and the child
 * clipping outline in step with them. setCornerRadius changes an existing GradientDrawable
 * background but creates none, so call it before setSolidColor when a rounded fill is wanted on a
 * view without one.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * LinearLayout with a solid fill colour and rounded corners that clip its children.
 */
public class WeightLinearLayout extends LinearLayout implements WeightedView {
    /**
     * Never negative once set through setCornerRadius; the outline provider reads it each time it
     * builds the outline.
     */
    public int cornerRadius;

    public WeightLinearLayout(@NonNull Context context) {
        super(context);
    }

    public WeightLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the background: a rounded background keeps its shape and only changes colour.
     */
    @Override
    public void setSolidColor(@ColorInt int color) {
        // mutate keeps the change from reaching other views that share the same drawable state.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setColor(color);
        } else if (cornerRadius > 0) {
            // A new rounded fill is built only when a radius is already set.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(color);
            setBackground(drawable);
        } else {
            setBackgroundColor(color);
        }
    }

    /**
     * Rounds the corners of the background and clips the children to the same shape.
     */
    @Override
    public void setCornerRadius(int cornerRadius) {
        // Example: -4 is stored as 0, which turns clipping off.
        this.cornerRadius = Math.max(cornerRadius, 0);
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setCornerRadius(this.cornerRadius);
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the field instead of the argument, so a later radius takes effect without
                // a new provider.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), WeightLinearLayout.this.cornerRadius);
            }
        });
        setClipToOutline(this.cornerRadius > 0);
        // Redraws so the new corners show right away.
        invalidate();
    }
}
