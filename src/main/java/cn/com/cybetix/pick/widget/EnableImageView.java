/*
 * Image view that can fade to a configurable alpha while disabled. The constructor reads two
 * styled attributes and then calls setEnabled again so the alpha matches the starting state.
 * setEnabled touches alpha only when dimOnDisabled is true.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.FloatRange;

import cn.com.cybetix.pick.R;

public class EnableImageView extends WeightImageView {

    public final boolean dimOnDisabled;
    @FloatRange(from = 0, to = 1)
    public float disabledAlpha = 0.2f;

    public EnableImageView(Context context) {
        this(context, null);
    }

    public EnableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EnableImageView);
        // Index 1 of the EnableImageView styleable is the dim flag and index 0 the disabled alpha,
        // which defaults to 0.2.
        dimOnDisabled = typedArray.getBoolean(1, false);
        disabledAlpha = typedArray.getFloat(0, 0.2f);
        typedArray.recycle();
        // Any setEnabled call made during the super constructor ran while dimOnDisabled was still
        // false. This call applies the alpha for the current state.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (dimOnDisabled) {
            if (!enabled) {
                setAlpha(disabledAlpha);
            } else {
                setAlpha(1f);
            }
        }
    }
}
