/*
 * Holds thumbnail fetch settings: the fetcher, how many thumbnails to fetch, an origin point and
 * an offset. They are assembled through the nested Builder.
 */
package app.thumbnail.gesture;

import android.graphics.Point;

import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;

public class ThumbnailOptions {

    public AliyunIThumbnailFetcher fetcher;
    /**
     * Defaults to 10. Fetcher and origin stay null, and offset stays 0, unless they are set.
     */
    public int count = 10;
    public Point origin;
    public int offset;

    public AliyunIThumbnailFetcher getFetcher() {
        return fetcher;
    }

    public Point getOrigin() {
        return origin;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public static class Builder {

        /**
         * The Builder and build share one instance. build returns it without copying, so with*
         * calls made after build change the object already returned.
         */
        public ThumbnailOptions options = new ThumbnailOptions();

        public Builder withFetcher(AliyunIThumbnailFetcher fetcher) {
            options.fetcher = fetcher;
            return this;
        }

        public Builder withCount(int count) {
            options.count = count;
            return this;
        }
        public Builder withOrigin(Point origin) {
            options.origin = origin;
            return this;
        }
        public Builder withOffset(int offset) {
            options.offset = offset;
            return this;
        }

        public ThumbnailOptions build() {
            return options;
        }
    }
}
