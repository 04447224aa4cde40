/*
 * Image view that sets its aspect from XML ratios while measuring, rounds or circles its corners
 * by clipping to an outline, and draws its own border over the image. readAttributes always
 * prepares the stroke paint, then reads the ratios, radius, circle flag and stroke and calls
 * setCornerRadius. When circle is set or the radius is positive, onDraw strokes a rounded
 * rectangle after the image. setVisibility and setImageDrawable work together so that an
 * AnimationDrawable image runs while the view is visible and rests on its first frame otherwise.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cn.com.cybetix.pick.R;

import cn.com.cybetix.pick.widget.WeightedView;

public class WeightImageView extends AppCompatImageView implements WeightedView {
    /**
     * Width-to-height ratio, used only when widthRatio and heightRatio are not positive; -1 turns
     * it off.
     */
    public float ratio = -1;
    /**
     * Height becomes width / widthRatio; checked before every other ratio.
     */
    public float widthRatio;
    /**
     * Height times this gives the width; used only when widthRatio is not positive.
     */
    public float heightRatio;
    public int cornerRadius;
    public int strokeWidth;
    public int strokeColor;
    /**
     * When true, the radius used for clipping and for the border is half the shorter side.
     */
    public boolean circle;
    /**
     * Reused by every onDraw call; readAttributes sets anti-aliasing and stroke style.
     */
    public Paint strokePaint = new Paint();
    /**
     * Size is 0 by 0 at construction; onDraw resets it to the current size before each use.
     */
    public RectF bounds = new RectF(0, 0, getWidth(), getHeight());

    public WeightImageView(@NonNull Context context) {
        super(context, null);
        // Null attributes still run readAttributes, so the stroke paint is prepared for this
        // constructor too.
        readAttributes(null);
    }

    public WeightImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public WeightImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        // Set before the null check, so the paint is ready even when no attributes are given.
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WeightImageView);
            // Attributes are read by index into the fields of the same names. A default of -1
            // leaves a ratio off, and 0 leaves the radius and stroke off.
            ratio = array.getFloat(4, -1);
            widthRatio = array.getFloat(6, -1);
            heightRatio = array.getFloat(5, -1);
            int radius = array.getDimensionPixelSize(1, 0);
            circle = array.getBoolean(0, false);
            strokeWidth = array.getDimensionPixelSize(3, 0);
            strokeColor = array.getColor(2, Color.BLACK);
            // Runs after the stroke fields are read, so the background it rebuilds already
            // includes the border.
            setCornerRadius(radius);
            array.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The border is drawn after the image, so it sits on top of it.
        super.onDraw(canvas);

        // Square corners get no border here, even with a stroke width set.
        if ((circle || cornerRadius > 0) && strokeWidth > 0) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);

            // Paint strokes are centred on the rectangle edge, so about half of strokeWidth falls
            // outside the view bounds.
            bounds.set(0, 0, getWidth(), getHeight());
            if (circle) {
                // Keeps the field in step with the size; e.g. 100 by 60 gives radius 30.
                cornerRadius = getCircleRadius();
            }

            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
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

    @Override
    public void setVisibility(int visibility) {
        // Read before the super call so a real change can be detected.
        int oldVisibility = getVisibility();

        super.setVisibility(visibility);

        // Keeps the AnimationDrawable running only while the view is visible.
        if (getDrawable() instanceof AnimationDrawable) {
            // Setting the same drawable again runs the start and stop logic in setImageDrawable
            // for the new visibility.
            if (visibility != oldVisibility) {
                setImageDrawable(getDrawable());
            } else if (visibility == VISIBLE && !((AnimationDrawable)getDrawable()).isRunning()){
                setImageDrawable(getDrawable());
            }
        }

    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // The drawable is attached before it is started or stopped.
        super.setImageDrawable(drawable);

        // Starts the AnimationDrawable when visible and stops it otherwise.
        if (drawable instanceof AnimationDrawable) {
            // Both branches reset to frame 0, so a restart begins at the first frame and a stopped
            // image shows the first frame.
            if (getVisibility() == VISIBLE) {
                if (!((AnimationDrawable)drawable).isRunning()) {
                    ((AnimationDrawable) drawable).selectDrawable(0);
                    ((AnimationDrawable)drawable).start();
                }
            } else {
                if (((AnimationDrawable)drawable).isRunning()) {
                    ((AnimationDrawable) drawable).selectDrawable(0);
                    ((AnimationDrawable)drawable).stop();
                }
            }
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
                    WeightImageView.this.cornerRadius = (int) (getCircleRadius());
                }
                // All corners the same
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), WeightImageView.this.cornerRadius);
            }
        });
        // Clipping to the outline crops the background and the image to the rounded shape.
        setClipToOutline(true);
    }

    private int getCircleRadius() {
        // Half the shorter side, truncated; e.g. 120 by 80 gives 40, and 0 before layout.
        return (int) (Math.min(getWidth(), getHeight()) / 2f);
    }
}
