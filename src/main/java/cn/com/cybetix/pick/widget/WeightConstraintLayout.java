/*
 * ConstraintLayout that fixes its aspect from XML ratios while measuring, rounds or circles its
 * corners, and can draw a border. init reads the attributes into fields, re-applies the enabled
 * state for dimming, then calls setCornerRadius. setCornerRadius rebuilds the background through
 * setBackground and installs an outline provider that clips the drawing to a rounded rectangle.
 * setBackground turns a plain colour background into a GradientDrawable carrying radius and stroke
 * when strokeWidth is positive. setSolidColor recolours such a background in place.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.cybetix.pick.R;

import cn.com.cybetix.pick.widget.WeightedView;

public class WeightConstraintLayout extends ConstraintLayout implements WeightedView {
    /**
     * Width-to-height ratio, used only when widthRatio and heightRatio are not positive; -1 turns
     * it off.
     */
    public float ratio = -1f;
    /**
     * Height becomes width / widthRatio; checked before every other ratio.
     */
    public float widthRatio;
    /**
     * Width becomes height * heightRatio; used only when widthRatio is not positive.
     */
    public float heightRatio;
    public int cornerRadius;
    /**
     * When true, the corner radius is recomputed as half the shorter side.
     */
    public boolean circle;
    public boolean dimWhenDisabled;
    public int strokeWidth;
    public int strokeColor;

    public WeightConstraintLayout(@NonNull Context context) {
        super(context, null);
    }

    public WeightConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WeightConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index into the fields of the same names. A default of -1
            // leaves a ratio off, and 0 leaves the radius and stroke off.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WeightConstraintLayout);
            ratio = array.getFloat(5, -1);
            widthRatio = array.getFloat(7, -1);
            heightRatio = array.getFloat(6, -1);
            int radius = array.getDimensionPixelSize(2, 0);
            circle = array.getBoolean(0, false);
            dimWhenDisabled = array.getBoolean(1, false);
            strokeWidth = array.getDimensionPixelSize(4, 0);
            strokeColor = array.getColor(3, Color.BLACK);
            // Re-applied now that dimWhenDisabled is known, so a view inflated as disabled starts
            // dimmed.
            setEnabled(isEnabled());
            // Runs after the stroke fields are read, so the background it rebuilds already
            // includes the border.
            setCornerRadius(radius);
            array.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: widthRatio 2 with a width of 300 gives an exact height of 150; the cast
        // truncates fractions.
        if (widthRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / widthRatio), MeasureSpec.EXACTLY);
            }
        } else if (heightRatio > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * heightRatio), MeasureSpec.EXACTLY);
            }
        } else if (ratio > 0 && widthMeasureSpec > 0 && heightMeasureSpec > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            } else if (width == 0) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (height > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackground(Drawable background) {
        // Only a ColorDrawable is converted; any other drawable passes through unchanged.
        if (strokeWidth > 0 && background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            // The current GradientDrawable is reused when present, so only its radius, stroke and
            // colour change.
            GradientDrawable drawable = getBackground()instanceof GradientDrawable?(GradientDrawable) getBackground() : new GradientDrawable();
            drawable.setCornerRadius(cornerRadius);
            drawable.setStroke(strokeWidth, strokeColor);
            drawable.setColor(colorDrawable.getColor());
            super.setBackground(drawable);
        } else {
            super.setBackground(background);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        // Negative radii become 0. With circle set, the passed radius is ignored and half the
        // shorter side is used instead, which is 0 before layout.
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (circle) {
            cornerRadius = (int) (getCircleRadius());
        }
        // An unchanged radius returns early. Circle mode never returns here, because its radius
        // depends on the current size.
        if (this.cornerRadius == cornerRadius && !circle) {
            return;
        }

        this.cornerRadius = cornerRadius;

        // Border settings may change.
        Drawable background = getBackground();
        // An existing gradient background is updated in place. Otherwise the current background
        // goes back through setBackground, which converts a ColorDrawable.
        if (strokeWidth > 0 && background instanceof GradientDrawable) {
            GradientDrawable gradient = (GradientDrawable) background.mutate();
            gradient.setCornerRadius(cornerRadius);
            gradient.setStroke(strokeWidth, strokeColor);
        } else {
            setBackground(background);
        }

        // The outline recomputes the circle radius on every query, so a circle follows size
        // changes; e.g. 120 by 80 gives radius 40.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (circle) {
                    WeightConstraintLayout.this.cornerRadius = (int) (getCircleRadius());
                }
                // All corners the same
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), WeightConstraintLayout.this.cornerRadius);
            }
        });
        // Clipping to the outline crops the background and the children to the rounded shape.
        setClipToOutline(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Alpha drops to 0.2 when disabled and returns to 1 when enabled. Without dimWhenDisabled,
        // alpha is never touched.
        if (dimWhenDisabled) {
            if (!enabled) {
                setAlpha(0.2f);
            } else {
                setAlpha(1);
            }
        }
    }

    public void setSolidColor(@ColorInt int color) {
        // A GradientDrawable is recoloured, so its stroke and radius survive. Otherwise
        // setBackgroundColor may route a new ColorDrawable through the setBackground override
        // above.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setColor(color);
        } else {
            setBackgroundColor(color);
        }
    }

    private int getCircleRadius() {
        // Half the shorter side, truncated; e.g. 120 by 80 gives 40.
        return (int) (Math.min(getWidth(), getHeight()) / 2f);
    }
}
