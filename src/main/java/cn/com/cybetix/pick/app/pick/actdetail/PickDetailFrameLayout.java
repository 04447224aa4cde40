/*
 * Sizes a weighted frame so its width follows its height. Whenever the parent gives a nonzero
 * height, the width is forced to 69% of that height, capped by a screen-based limit.
 */
package cn.com.cybetix.pick.app.pick.actdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.util2.ScreenUtils;

import cn.com.cybetix.pick.widget.WeightFrameLayout;

@SuppressWarnings("WeakerAccess")
public class PickDetailFrameLayout extends WeightFrameLayout {

    /**
     * Computed once when the class loads: the screen width minus 85dp in pixels. For example, 1080
     * − 255 = 825 on a 3x density screen.
     */
    public static final float maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(85.0F);

    public PickDetailFrameLayout(Context context) {
        this(context, null);
    }

    public PickDetailFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickDetailFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height leaves the parent's width spec untouched. Example: a height of 1000 with a
        // limit of 825 gives min(825, 690) = 690, measured EXACTLY.
        if (height > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.min(maxWidth, height * 0.69f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
