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

import h.e.a.j_2;
import h.e.a.k_2;
import h.e.a.o.n.q_2;
import h.e.a.o.p.c.f_2;
import h.e.a.s.g_2;
import h.e.a.s.h_2;

/**
 * Holds the builder stored by the last loadWith. Listen, load and loadInto all use it, so calling
 * them before any loadWith throws NullPointerException.
 */
public class GlideImageLoader extends ImageLoader {
    public j_2 request;

    /**
     * 加载图片，使用默认配置
     */
    public ImageLoader loadUrl(@NonNull Context context, @NonNull String url) {
        // A fresh builder has every flag false, scale 1 and size 0x0.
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
        k_2 requestManager = h.e.a.c_2.e(context);
        // Center crop takes a separate Bitmap builder, and every other case takes a Drawable
        // builder. Each branch applies its own cross-fade object.
        if (options.isCenterCrop()) {
            j_2<Bitmap> requestBuilder = requestManager.b();
            // A target that is not a String is cast to Integer, so any other type throws
            // ClassCastException.
            requestBuilder.a(target instanceof String ? ((String) target) : (Integer) target);
            if (options.isCrossFade()) {
                requestBuilder.a(new f_2().c());
            }
            submit(requestBuilder, options);
        } else {
            j_2<Drawable> requestBuilder = requestManager.a(target instanceof String ? ((String) target) : (Integer) target);

            if (options.isCrossFade()) {
                requestBuilder.a(new h.e.a.o.p.e.c_2().c());
            }
            submit(requestBuilder, options);
        }

    }

    @SuppressLint("CheckResult")
    public final <R> void submit(j_2<R> builder, ImageOptions options) {
        // Stored first so that later listen, load and loadInto calls act on this builder.
        request = builder;
        // Every later step reassigns requestOptions and keeps whatever object each call returns.
        h_2 requestOptions = h_2.c(options.isSkipMemory());


        // For the placeholder and error resources, only -1 counts as unset.
        if (options.getPlaceholderRes() != -1) {
            requestOptions = requestOptions.c(options.getPlaceholderRes());
        }

        if (options.getErrorRes() != -1) {
            requestOptions = requestOptions.a(options.getErrorRes());
        }

        if (options.isFitCenter()) {
            requestOptions = requestOptions.b();
        }

        if (options.isCircleCrop()) {
            requestOptions = requestOptions.H();
        }

        if (options.isNoAnimation()) {
            requestOptions = requestOptions.a(h.e.a.o.n.j_2.a_3);
        } else {
            requestOptions = requestOptions.a(h.e.a.o.n.j_2.d);
        }
        // Scale goes onto the builder itself, not into requestOptions, and the default of 1 is not
        // forwarded.
        if (options.getScale() != 1) {
            request.b(options.getScale());
        }

        Point size = options.getSize();
        // A size is applied only when both sides are nonzero. The default 0x0 means no override,
        // and 100x0 is ignored as well.
        if (size.x != 0 && size.y != 0) {
            requestOptions = requestOptions.a(size.x, size.y);
        }

        // Options are attached last so that every setting above is included.
        request.a(requestOptions);
    }

    @SuppressLint("CheckResult")
    @Override
    public <R> ImageLoader listen(@NonNull final ResourceListener<R> listener) {
        // The listener's own boolean results are ignored, and both overrides return false.
        request.b(new g_2<R>() {
            @Override
            public boolean a(@Nullable q_2 e, Object model, h.e.a.s.l.j_2<R> target, boolean isFirstResource) {

                String msg;
                // A null error is reported as "no msg". A non-null error passes its own message,
                // which may still be null.
                if (e == null) {
                    msg = "no msg";
                } else {
                    msg = e.getMessage();
                }
                listener.onError(msg, isFirstResource);
                return false;
            }

            @Override
            public boolean a(R resource, Object model, h.e.a.s.l.j_2<R> target, h.e.a.o.a dataSource, boolean isFirstResource) {
                listener.onResourceReady(resource, isFirstResource);
                return false;
            }
        });
        return this;
    }

    @Override
    public void load(@NonNull ImageView imageView) {
        request.a(imageView);
    }

    @Override
    public <T> void loadInto(@NonNull final View container, @NonNull final ImageTarget<T> callback) {
        // Forwards start, failure, clear and ready events to the callback and drops the
        // transition.
        request.a(new h.e.a.s.l.c_2<View, T>(container) {
            @Override
            public void a(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void d(@Nullable Drawable placeholder) {
                callback.onLoadCleared(placeholder);
            }

            @Override
            public void onStart() {
                super.onStart();
                callback.onLoadStarted();
            }

            @Override
            public void a(@NonNull T resource, @Nullable h.e.a.s.m.f_2<? super T> transition) {
                callback.onResourceReady(resource);
            }
        });
    }
}
