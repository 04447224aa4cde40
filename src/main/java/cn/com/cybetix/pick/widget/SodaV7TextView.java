/*
 * Text view that sets its typeface from FontCache.loadDefaultFont() at the end of construction.
 * The shorter constructors chain into the three-argument one, so every path applies the font.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.util2.FontCache;

/**
 * Apply app default font.
 */
public class SodaV7TextView extends AppCompatTextView {

    public SodaV7TextView(Context context) {
        this(context, null);
    }

    public SodaV7TextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SodaV7TextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        super.setText(text, type);
    }

    /**
     * A later setTypeface call replaces this font; calling this again restores it.
     */
    public final void applyTypeface() {
        setTypeface(FontCache.loadDefaultFont());
    }
}
