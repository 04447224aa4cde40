/*
 * Draws an image through ShaderImageView's shader-based rendering, with the shape coming from the
 * helper built below. The constructors only pass their arguments on.
 */
package cn.com.cybetix.pick.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

import app.shape.arrow.ArrowImageView;

/**
 * Chat photo drawn inside a speech bubble: rounded corners with an arrow on one side.
 */
public class SodaBubbleImageView extends ShaderImageView {

    public SodaBubbleImageView(Context context) {
        super(context);
    }

    public SodaBubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaBubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ShaderHelper createImageViewHelper() {
        // Each call builds a new ArrowImageView as the helper.
        return new ArrowImageView();
    }
}
