/*
 * Button that can fade to 0.2 alpha while disabled. The flag comes from a styled boolean, and
 * setEnabled changes alpha only when the flag is set.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import cn.com.cybetix.pick.R;

public class NextStepButton extends AppCompatButton {

    public final boolean dimOnDisabled;

    public NextStepButton(Context context) {
        this(context, null);
    }

    public NextStepButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextStepButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NextStepButton);
        // Index 0 of the NextStepButton styleable. It defaults to false, which leaves alpha to
        // other code.
        dimOnDisabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
        // Any setEnabled call during the super constructor ran while dimOnDisabled was still
        // false, so this call applies the alpha for the current state.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (dimOnDisabled) {
            if (!enabled) {
                setAlpha(0.2f);
            } else {
                setAlpha(1f);
            }
        }
    }
}
