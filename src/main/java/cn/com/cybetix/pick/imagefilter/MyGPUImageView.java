/*
 * Extends GPUImageView to read one boolean from its styled attributes. It also hides a child frame
 * that holds only a ProgressBar when that frame is added.
 */
package cn.com.cybetix.pick.imagefilter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.cybetix.pick.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MyGPUImageView extends GPUImageView {

    private boolean filterEnabled = false;

    public MyGPUImageView(Context context) {
        super(context);
    }

    public MyGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Index 0 of the GPUImageView styleable sets filterEnabled, which defaults to false.
            // The finally block recycles the TypedArray even if reading fails. The one-argument
            // constructor skips this step and keeps false.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GPUImageView, 0, 0);
            try {
                this.filterEnabled = styledAttributes.getBoolean(0, this.filterEnabled);
            } finally {
                styledAttributes.recycle();
            }
        }
    }

    @Override
    public Bitmap capture(int maxWidth, int maxHeight) throws InterruptedException {
        return super.capture(maxWidth, maxHeight);
    }

    @Override
    public void addView(View child) {
        // Alpha 0 keeps the progress frame attached but invisible; other children are added
        // unchanged.
        if (child instanceof FrameLayout && (((FrameLayout) child).getChildCount() == 1 && ((FrameLayout) child).getChildAt(0) instanceof ProgressBar)) child.setAlpha(0f);
        super.addView(child);
    }
}
