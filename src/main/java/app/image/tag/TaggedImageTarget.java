package app.image.tag;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h.e.a.s.l.d_2;
import h.e.a.s.m.f_2;

/**
 * 只有 ImageView 上的 tag 仍是绑定时的对象时才回调
 */
@SuppressWarnings("rawtypes")
public class TaggedImageTarget<T> extends d_2 {
    public T tag;

    public TaggedImageTarget(ImageView view, T tag) {
        super(view);
        // Binding writes the tag under a fixed key. A newer target bound to the same view replaces
        // that tag, so this target's callbacks stop firing.
        view.setTag(2131755385, tag);
        this.tag = tag;
    }

    @Override
    public void a(@NonNull Drawable resource, @Nullable f_2<? super Drawable> transition) {
        if (isTagMatching()) {
            onDrawableSet(resource, tag);
            int width = resource.getIntrinsicWidth();
            int height = resource.getIntrinsicHeight();
            // A width of 0 gives -1; otherwise the ratio is width/height, e.g. 300x200 gives 1.5.
            float aspectRatio = width == 0 ? -1 : (width * 1.0f / height);
            onAspectRatio(aspectRatio, tag);
        }
        super.a(resource, transition);
    }

    @Override
    public void a(@Nullable Drawable placeholder) {
        super.a(placeholder);
        if (isTagMatching()) {
            onTagMatched(tag);
        }
    }


    /**
     * Compares by identity, not equals().
     */
    public final boolean isTagMatching() {
        return tag == ((ImageView) getView()).getTag(2131755385);
    }


    public void onTagMatched(T tag) {
    }

    public void onDrawableSet(@NonNull Drawable resource, T tag) {

    }

    public void onAspectRatio(float aspectRatio, T tag) {

    }
}
