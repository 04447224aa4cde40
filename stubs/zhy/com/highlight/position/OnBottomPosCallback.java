// Stand-in for zhy.com.highlight.position.OnBottomPosCallback (HighLight guide library is served by no registry): puts the tip below the highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OnBottomPosCallback extends OnBaseCallback {

    public OnBottomPosCallback() {
    }

    public OnBottomPosCallback(float offset) {
        super(offset);
    }

    public OnBottomPosCallback(int offset) {
        super(offset);
    }

    /** Right-aligned with the view, {@link #offset} below it. */
    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = rightMargin;
        marginInfo.topMargin = rectF.bottom + offset;
    }
}
