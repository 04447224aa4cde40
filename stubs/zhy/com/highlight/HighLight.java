// Stand-in for zhy.com.highlight.HighLight (HighLight guide library is served by no registry): a dimmed overlay over the anchor that cuts out the highlighted views and shows a tip layout beside each; a tap removes it.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.position.OnBaseCallback;

public class HighLight {

    /** Where a tip layout goes, as margins inside the anchor; filled by an {@link OnBaseCallback}. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /** Draws the cut-out for one highlighted view. */
    public interface LightShape {
        /**
         * @param canvas   the overlay canvas
         * @param viewRect the highlighted view, in anchor coordinates
         * @param paint    a paint that clears the overlay where it draws
         */
        void shape(Canvas canvas, RectF viewRect, Paint paint);
    }

    private static final int MASK_COLOR = 0xCC000000;

    private final Context context;
    private View anchor;
    private final List<Item> items = new ArrayList<>();
    private OverlayView overlay;

    private static final class Item {
        final View view;
        final int tipLayoutId;
        final OnBaseCallback position;
        final LightShape shape;
        final RectF rect = new RectF();

        Item(View view, int tipLayoutId, OnBaseCallback position, LightShape shape) {
            this.view = view;
            this.tipLayoutId = tipLayoutId;
            this.position = position;
            this.shape = shape;
        }
    }

    public HighLight(Context context) {
        this.context = context;
    }

    /** The view the overlay covers; without one the overlay covers the activity window. */
    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * Highlights {@code view} with {@code lightShape} and shows the layout {@code tipLayoutId} where
     * {@code onPosCallback} places it.
     */
    public HighLight addHighLight(View view, int tipLayoutId, OnBaseCallback onPosCallback, LightShape lightShape) {
        items.add(new Item(view, tipLayoutId, onPosCallback, lightShape));
        return this;
    }

    /** Adds the overlay; does nothing while it is already shown or when there is nowhere to show it. */
    public HighLight show() {
        if (overlay != null) {
            return this;
        }
        View cover = anchor != null ? anchor : decorView(context);
        if (cover == null) {
            return this;
        }
        ViewGroup host;
        FrameLayout.LayoutParams overlayParams;
        if (cover instanceof FrameLayout) {
            host = (ViewGroup) cover;
            overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Other containers lay children out their own way, so the overlay goes into the window's
            // root frame, sized and placed over the anchor.
            View root = cover.getRootView();
            if (!(root instanceof FrameLayout)) {
                return this;
            }
            host = (ViewGroup) root;
            int[] coverPos = new int[2];
            int[] rootPos = new int[2];
            cover.getLocationInWindow(coverPos);
            root.getLocationInWindow(rootPos);
            overlayParams = new FrameLayout.LayoutParams(cover.getWidth(), cover.getHeight());
            overlayParams.gravity = Gravity.TOP | Gravity.START;
            overlayParams.leftMargin = coverPos[0] - rootPos[0];
            overlayParams.topMargin = coverPos[1] - rootPos[1];
        }

        overlay = new OverlayView(context);
        int[] coverPos = new int[2];
        cover.getLocationInWindow(coverPos);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Item item : items) {
            int[] viewPos = new int[2];
            item.view.getLocationInWindow(viewPos);
            float left = viewPos[0] - coverPos[0];
            float top = viewPos[1] - coverPos[1];
            item.rect.set(left, top, left + item.view.getWidth(), top + item.view.getHeight());
            if (item.tipLayoutId == 0) {
                continue;
            }
            View tip = inflater.inflate(item.tipLayoutId, overlay, false);
            MarginInfo margins = new MarginInfo();
            if (item.position != null) {
                item.position.getPosition(cover.getWidth() - item.rect.right, cover.getHeight() - item.rect.bottom,
                        new RectF(item.rect), margins);
            }
            overlay.addView(tip, tipParams(tip, margins));
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        host.addView(overlay, overlayParams);
        return this;
    }

    private void remove() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
    }

    /**
     * A margin given only on the right (or bottom) side pins the tip to that side; otherwise it is
     * placed from the left (and top).
     */
    private static FrameLayout.LayoutParams tipParams(View tip, MarginInfo m) {
        ViewGroup.LayoutParams given = tip.getLayoutParams();
        int width = given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = Math.round(m.leftMargin);
        params.topMargin = Math.round(m.topMargin);
        params.rightMargin = Math.round(m.rightMargin);
        params.bottomMargin = Math.round(m.bottomMargin);
        int horizontal = (m.rightMargin != 0 && m.leftMargin == 0) ? Gravity.RIGHT : Gravity.LEFT;
        int vertical = (m.bottomMargin != 0 && m.topMargin == 0) ? Gravity.BOTTOM : Gravity.TOP;
        params.gravity = horizontal | vertical;
        return params;
    }

    private static View decorView(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return ((Activity) c).getWindow().getDecorView();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The dim layer with the cut-outs; it takes every tap so the page below stays untouched. */
    private final class OverlayView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(MASK_COLOR);
            for (Item item : items) {
                if (item.shape != null) {
                    item.shape.shape(canvas, item.rect, clearPaint);
                }
            }
            canvas.restoreToCount(layer);
            super.onDraw(canvas);
        }
    }
}
