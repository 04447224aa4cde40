/*
 * Image view that can keep a fixed width-to-height ratio set in XML and can round its corners.
 * When both ratio parts are positive, onMeasure works out the height from a known width, or the
 * width from a known height when the width is 0. The result goes to the base measure as an EXACTLY
 * spec.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import cn.com.cybetix.pick.R;

/**
 * 根据设置按比例自动调整宽和高的View
 * 在宽为固定值或者高为固定值时启动正常显示（采用MATCH_PARENT或 是定值）
 */
public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public int widthRatio;
    public int heightRatio;

    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
            // Index 2 is the width part, 0 the height part and 1 the corner radius. A 0 in either
            // ratio part turns scaling off.
            widthRatio = typedArray.getInt(2, 0);
            heightRatio = typedArray.getInt(0, 0);
            int radius = typedArray.getDimensionPixelSize(1, 0);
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A MeasureSpec keeps its mode in the top bits. AT_MOST specs are negative as ints, and
        // UNSPECIFIED specs equal their size, so this test skips AT_MOST and any UNSPECIFIED spec
        // of size 0.
        if (widthMeasureSpec > 0 && heightMeasureSpec > 0) {
            if (widthRatio > 0 && heightRatio > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                if (width > 0) {
                    // Integer division rounds down: a width of 300 with ratio 16:9 gives 300 * 9 /
                    // 16 = 168.
                    int height = width * heightRatio / widthRatio;
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else if (width == 0) {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    if (height > 0) {
                        // Example: a height of 200 with ratio 16:9 gives a width of 200 * 16 / 9 =
                        // 355.
                        width = height * widthRatio / heightRatio;
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
