package cn.com.cybetix.pick.widget;

import androidx.annotation.ColorInt;

/**
 * A view with a solid fill colour and rounded corners that can be changed in code.
 */
public interface WeightedView {
    void setSolidColor(@ColorInt int color);

    void setCornerRadius(int cornerRadius);
}
