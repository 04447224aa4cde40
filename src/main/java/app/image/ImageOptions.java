/*
 * Holds display settings for an image request. They are filled in through a Builder and read by
 * GlideImageLoader's loadWith and submit. The Builder creates one ImageOptions up front and
 * changes it in place. build returns that same instance, so Builder calls made after build still
 * change options already handed out.
 */
package app.image;

import android.graphics.Point;

import androidx.annotation.DrawableRes;

public class ImageOptions {
    public int placeholderRes;
    public int errorRes;
    public boolean centerCrop = false;
    public boolean crossFade = false;
    /**
     * 1.0 means no thumbnail request; any other value is passed to Glide as the thumbnail size
     * multiplier.
     */
    public float scale = 1.0f;
    /**
     * fitCenter, skipMemory and noAnimation have no Builder method and can be changed only through
     * these public fields.
     */
    public boolean fitCenter = false;
    public boolean skipMemory = false;
    public boolean noAnimation = false;
    public boolean circleCrop = false;
    /**
     * A 0 in either dimension means no size override is applied.
     */
    public Point size = new Point();

    public ImageOptions() {
    }

    public static final class Builder {

        /**
         * The single instance that every builder call writes to and that build returns.
         */
        public final ImageOptions options = new ImageOptions();

        public Builder() {
        }

        public Builder placeholder(@DrawableRes int placeholder) {
            options.placeholderRes = placeholder;
            return this;
        }

        public Builder circleCrop() {
            options.circleCrop = true;
            return this;
        }


        /**
         * Enables cross-fade.
         */
        public Builder crossFade() {
            options.crossFade = true;
            return this;
        }

        /**
         * Sets the scale factor passed to the request when it differs from 1.
         */
        public Builder scale(float scale) {
            options.scale = scale;
            return this;
        }

        /**
         * Loads the image as a center-cropped bitmap.
         */
        public Builder centerCrop() {
            options.centerCrop = true;
            return this;
        }


        /**
         * Writes into the existing Point. Both values must be non-zero for an override: size(300,
         * 300) forces a 300x300 load, while size(300, 0) is ignored.
         */
        public Builder size(int width, int height) {
            options.size.x = width;
            options.size.y = height;
            return this;
        }

        /**
         * Returns the final configured image options.
         */
        public ImageOptions build() {
            return options;
        }

    }

    public float getScale() {
        return scale;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isNoAnimation() {
        return noAnimation;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public Point getSize() {
        return size;
    }
}
