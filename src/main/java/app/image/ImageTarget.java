package app.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Receives the stages of an image load into a view that is not an ImageView.
 */
public interface ImageTarget<T> {
    void onLoadStarted();

    void onLoadFailed(@Nullable Drawable errorDrawable);

    void onLoadCleared(@Nullable Drawable placeholder);

    void onResourceReady(T resource);
}
