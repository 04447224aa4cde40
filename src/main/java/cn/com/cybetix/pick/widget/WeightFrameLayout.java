/*
 * FrameLayout that sets its aspect from XML ratios or from setWeight while measuring, rounds or
 * circles its corners, and can draw a border. readAttributes fills the fields, applies dimming
 * through setEnabled, then calls setCornerRadius. setCornerRadius pushes the current background
 * back through setBackground, which adds radius and stroke to colour and gradient backgrounds when
 * strokeWidth is positive. It then installs an outline provider that clips the drawing to a
 * rounded rectangle. setWeight replaces every ratio with a single width weight and requests a new
 * layout.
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
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.cybetix.pick.R;

import cn.com.cybetix.pick.widget.WeightedView;

public class WeightFrameLayout extends FrameLayout implements WeightedView {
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
    /**
     * When true, the corner radius is recomputed as half the shorter side.
     */
    public boolean circle;
    public boolean dimWhenDisabled;
    public int cornerRadius;
    public int strokeWidth;
    public int strokeColor;
    /**
     * Alpha applied while disabled, but only when dimWhenDisabled is set.
     */
    @FloatRange(from = 0, to = 1)
    public float disabledAlpha = 0.2f;

    public WeightFrameLayout(@NonNull Context context) {
        super(context, null);
    }

    public WeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public WeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Sets all three ratios to -1, so no measure branch changes the specs.
     */
    public final void resetRatios() {
        ratio = -1;
        widthRatio = -1;
        heightRatio = -1;
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index into the fields of the same names. A default of -1
            // leaves a ratio off, and 0 leaves the radius and stroke off.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WeightFrameLayout);
            ratio = array.getFloat(6, -1);
            widthRatio = array.getFloat(8, -1);
            heightRatio = array.getFloat(7, -1);
            disabledAlpha = array.getFloat(0, 0.2f);
            int radius = array.getDimensionPixelSize(3, 0);
            circle = array.getBoolean(1, false);
            dimWhenDisabled = array.getBoolean(2, false);
            strokeWidth = array.getDimensionPixelSize(5, 0);
            strokeColor = array.getColor(4, Color.BLACK);
            // Re-applied now that dimWhenDisabled and disabledAlpha are known, so a view inflated
            // as disabled starts dimmed.
            setEnabled(isEnabled());
            // Runs after the stroke fields are read, so the background it passes through
            // setBackground gets the border.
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
        // With no stroke, every background passes through unchanged.
        if (strokeWidth > 0) {
            if (background instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) background;
                // The current GradientDrawable is reused when present, so only its radius, stroke
                // and colour change.
                GradientDrawable drawable = getBackground() instanceof GradientDrawable ? (GradientDrawable) getBackground() : new GradientDrawable();
                drawable.setCornerRadius(cornerRadius);
                drawable.setStroke(strokeWidth, strokeColor);
                drawable.setColor(colorDrawable.getColor());
                super.setBackground(drawable);
                return;
            } else if (background instanceof GradientDrawable){
                // A private copy of the passed drawable takes the radius and stroke, so nothing
                // else sharing it changes.
                GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
                gradientDrawable.setCornerRadius(cornerRadius);
                gradientDrawable.setStroke(strokeWidth, strokeColor);
                // The same instance is set, now carrying the current radius and stroke.
                super.setBackground(background);
                return;
            }
        }

        // Reached with no stroke, or with drawables that are neither colour nor gradient, which
        // get no radius or border.
        super.setBackground(background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (dimWhenDisabled) {
            // Example: disabledAlpha 0.5 fades a disabled view to half opacity, and enabling
            // restores full opacity.
            if (!enabled) {
                setAlpha(disabledAlpha);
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
        setBackground(getBackground());

        // The outline recomputes the circle radius on every query, so a circle follows size
        // changes; e.g. 120 by 80 gives radius 40.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (circle) {
                    WeightFrameLayout.this.cornerRadius = (int) (getCircleRadius());
                }
                // All corners the same
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), WeightFrameLayout.this.cornerRadius);
            }
        });
        // Clipping to the outline crops the background and the children to the rounded shape.
        setClipToOutline(true);
    }

    /**
     * Sets width weight for calculating view's height.
     * This value overrides current ratios.
     * @param weight The weight.
     */
    public void setWeight(float weight) {
        // Clearing first means a weight of 0 or below leaves every ratio off. Example:
        // setWeight(2) with a width of 300 measures to a height of 150.
        resetRatios();
        this.widthRatio = weight;
        requestLayout();
    }

    private int getCircleRadius() {
        // Half the shorter side, truncated; e.g. 120 by 80 gives 40.
        return (int) (Math.min(getWidth(), getHeight()) / 2f);
    }
}
