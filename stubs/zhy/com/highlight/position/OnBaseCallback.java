// Stand-in for zhy.com.highlight.position.OnBaseCallback (HighLight guide library is served by no registry): places a tip layout relative to its highlighted view.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback {

    /** Gap between the highlighted view and its tip, in pixels. */
    protected float offset;

    public OnBaseCallback() {
    }

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    public OnBaseCallback(int offset) {
        this.offset = offset;
    }

    /**
     * Fills {@code marginInfo} with the tip's margins inside the anchor.
     *
     * @param rightMargin  distance from the highlighted view's right edge to the anchor's right edge
     * @param bottomMargin distance from the highlighted view's bottom edge to the anchor's bottom edge
     * @param rectF        the highlighted view, in anchor coordinates
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
