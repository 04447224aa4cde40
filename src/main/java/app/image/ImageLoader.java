/*
 * Abstract display API: listen attaches a result listener, then load shows the image in an
 * ImageView or loadInto hands it to a custom target.
 */
package app.image;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public abstract class ImageLoader {
    public abstract void load(@NonNull ImageView imageView);

    public abstract <R> ImageLoader listen(@NonNull ResourceListener<R> listener);

    public abstract <T> void loadInto(@NonNull View view, @NonNull ImageTarget<T> target);
}
