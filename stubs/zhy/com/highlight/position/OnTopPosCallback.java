// Stand-in for zhy.com.highlight.position.OnTopPosCallback (HighLight guide library is served by no registry): puts the tip above the highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OnTopPosCallback extends OnBaseCallback {

    public OnTopPosCallback() {
    }

    public OnTopPosCallback(float offset) {
        super(offset);
    }

    public OnTopPosCallback(int offset) {
        super(offset);
    }

    /** Left-aligned with the view, its bottom {@link #offset} above the view's top. */
    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
    }
}
