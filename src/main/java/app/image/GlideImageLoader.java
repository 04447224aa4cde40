/*
 * Implements ImageLoader on top of Glide in two phases. loadUrl or loadResource builds a Glide
 * request from an ImageOptions and stores it in the shared request field. listen, load and
 * loadInto then act on that stored request. A load method must therefore run before any of them,
 * and listen must come before load or loadInto, which start the request. Each new load replaces
 * the stored request, so the loader holds one request at a time.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class GlideImageLoader extends ImageLoader {
    /**
     * Request built by the most recent loadWith call. It is a raw type because it may hold either
     * a Bitmap or a Drawable request. It is null until a load method runs.
     */
    public RequestBuilder request;

    /**
     * 加载图片，使用默认配置
     */
    public ImageLoader loadUrl(@NonNull Context context, @NonNull String url) {
        // A fresh default ImageOptions has no crop, no cross-fade, scale 1 and size 0x0, so no
        // thumbnail or size override is applied.
        loadUrl(context, url, new ImageOptions.Builder().build());
        return this;
    }

    /**
     * 加载图片，使用默认配置
     */
    public ImageLoader loadResource(@NonNull Context context, @NonNull int resourceId) {
        loadResource(context, resourceId, new ImageOptions.Builder().build());
        return this;
    }

    public ImageLoader loadUrl(@NonNull Context context, @NonNull String url, @NonNull ImageOptions options) {
        loadWith(context, url, options);
        return this;
    }

    public ImageLoader loadResource(@NonNull Context context, int resourceId, @NonNull ImageOptions options) {
        loadWith(context, resourceId, options);
        return this;
    }

    /**
     * 加载图片，支持url，resourceId.
     */
    public final void loadWith(@NonNull Context context, Object target, @NonNull ImageOptions options) {
        // Glide ties the request's lifecycle to the given context.
        RequestManager requestManager = Glide.with(context);
        // Center crop loads a Bitmap; otherwise a Drawable is loaded, which is why each branch
        // uses its own cross-fade options class.
        if (options.isCenterCrop()) {
            RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
            // Any target that is not a String is cast to Integer, so passing another type throws
            // ClassCastException.
            requestBuilder.load(target instanceof String ? ((String) target) : (Integer) target);
            requestBuilder.centerCrop();
            if (options.isCrossFade()) {
                requestBuilder.transition(new BitmapTransitionOptions().crossFade());
            }
            submit(requestBuilder, options);
        } else {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(target instanceof String ? ((String) target) : (Integer) target);

            if (options.isCrossFade()) {
                requestBuilder.transition(new DrawableTransitionOptions().crossFade());
            }
            submit(requestBuilder, options);
        }

    }

    @SuppressLint("CheckResult")
    public final <R> void submit(RequestBuilder<R> builder, ImageOptions options) {
        request = builder;
        // Starts from options that set only memory-cache skipping. Each later result is
        // reassigned, so the code does not depend on whether Glide changes the options in place.
        RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(options.isSkipMemory());


        // -1 is treated as "not set" for both the placeholder and the error resource.
        if (options.getPlaceholderRes() != -1) {
            requestOptions = requestOptions.placeholder(options.getPlaceholderRes());
        }

        if (options.getErrorRes() != -1) {
            requestOptions = requestOptions.error(options.getErrorRes());
        }

        if (options.isFitCenter()) {
            requestOptions = requestOptions.fitCenter();
        }

        if (options.isCircleCrop()) {
            requestOptions = requestOptions.circleCrop();
        }

        if (options.isNoAnimation()) {
            // ALL caches both the source data and the decoded resource on disk; RESOURCE caches
            // only the decoded resource.
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();
        } else {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        // The default scale 1 adds no thumbnail; e.g. scale(0.1f) asks Glide to show a thumbnail
        // at a tenth of the full size first.
        if (options.getScale() != 1) {
            request.thumbnail(options.getScale());
        }

        Point size = options.getSize();
        // Both dimensions must be non-zero, so size(200, 0) adds no override at all rather than
        // fixing only the width.
        if (size.x != 0 && size.y != 0) {
            requestOptions = requestOptions.override(size.x, size.y);
        }

        // The options go onto the stored builder, which does not start until load or loadInto is
        // called.
        request.apply(requestOptions);
    }

    @SuppressLint("CheckResult")
    @Override
    public <R> ImageLoader listen(@NonNull final ResourceListener<R> listener) {
        // Adapts Glide's listener to ResourceListener; the ResourceListener's boolean results are
        // ignored.
        request.listener(new RequestListener<R>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {

                String msg;
                // A failure without an exception is reported with the fixed text "no msg".
                if (e == null) {
                    msg = "no msg";
                } else {
                    msg = e.getMessage();
                }
                listener.onError(msg, isFirstResource);
                // Returning false lets Glide carry on with its normal failure handling, such as
                // showing the error drawable in the target.
                return false;
            }

            @Override
            public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
                listener.onResourceReady(resource, isFirstResource);
                // Returning false lets Glide still deliver the resource to the target.
                return false;
            }
        });
        return this;
    }

    @Override
    public void load(@NonNull ImageView imageView) {
        // Starts the stored request and displays the result in the view; throws
        // NullPointerException if no load method ran first.
        request.into(imageView);
    }

    @Override
    public <T> void loadInto(@NonNull final View container, @NonNull final ImageTarget<T> callback) {
        // Wraps the container in a Glide view target that forwards each lifecycle event to the
        // ImageTarget, so the caller decides how to use the loaded resource.
        request.into(new CustomViewTarget<View, T>(container) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceCleared(@Nullable Drawable placeholder) {
                callback.onLoadCleared(placeholder);
            }

            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                super.onResourceLoading(placeholder);
                callback.onLoadStarted();
            }

            @Override
            public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                callback.onResourceReady(resource);
            }
        });
    }
}
