/*
 * Keeps a weighted linear layout near a 0.65 width-to-height ratio by shrinking whichever
 * dimension is too large before normal measuring.
 */
package cn.com.cybetix.pick.app.publish;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.cybetix.pick.widget.WeightLinearLayout;

public class PublishWeightLayout extends WeightLinearLayout {

    public PublishWeightLayout(@NonNull Context context) {
        super(context);
    }

    public PublishWeightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishWeightLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size on either axis skips the correction, which also avoids a division by zero.
        if (width > 0 && height > 0) {
            final float expectRatio = 0.65f;
            final float ratio = 1f * width / height;
            final float deviation = 0.1f;
            // Ratios within 0.1 of 0.65 pass unchanged. Example: 1080×1200 gives 0.9, so the width
            // becomes EXACTLY 780. 600×1200 gives 0.5, so the height becomes EXACTLY 923 (600 /
            // 0.65, truncated).
            if (Math.abs(ratio - expectRatio) > deviation) {
                if (ratio > expectRatio) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (expectRatio * height), MeasureSpec.EXACTLY);
                } else {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / expectRatio), MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
