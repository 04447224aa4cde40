/*
 * Glide image target that stamps its tag onto the ImageView under a fixed key when built. Its
 * hooks run only while the view still carries that exact tag object. A newer target built for the
 * same view overwrites the key, so a stale load skips the hooks, but the superclass still gets
 * every result.
 */
package app.image.tag;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 只有 ImageView 上的 tag 仍是绑定时的对象时才回调
 */
@SuppressWarnings("rawtypes")
public class TaggedImageTarget<T> extends DrawableImageViewTarget {
    public T tag;

    public TaggedImageTarget(ImageView view, T tag) {
        super(view);
        view.setTag(2131755385, tag);
        this.tag = tag;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (isTagMatching()) {
            onDrawableSet(resource, tag);
            int width = resource.getIntrinsicWidth();
            int height = resource.getIntrinsicHeight();
            // Width over height, so 300x200 gives 1.5. A zero width yields -1, while a zero height
            // with a nonzero width gives infinity.
            float aspectRatio = width == 0 ? -1 : (width * 1.0f / height);
            onAspectRatio(aspectRatio, tag);
        }
        super.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable placeholder) {
        super.onLoadFailed(placeholder);
        if (isTagMatching()) {
            // A failed load reports only through onTagMatched, with no drawable or ratio.
            onTagMatched(tag);
        }
    }


    public final boolean isTagMatching() {
        // Compares by identity, not equals, so only the exact object this target stored will
        // match.
        return tag == ((ImageView) getView()).getTag(2131755385);
    }


    public void onTagMatched(T tag) {
    }

    public void onDrawableSet(@NonNull Drawable resource, T tag) {

    }

    public void onAspectRatio(float aspectRatio, T tag) {

    }
}
