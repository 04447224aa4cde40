/*
 * Receives image load results; GlideImageLoader ignores the boolean return values.
 */
package app.image;

public interface ResourceListener<R> {
    boolean onResourceReady(R resource, boolean isFirstResource);

    boolean onError(String msg, boolean isFirstResource);
}
