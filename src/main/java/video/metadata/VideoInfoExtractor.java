/*
 * Reads the duration, size, rotation, bitrate and frame count of a video file through
 * MediaMetadataRetriever and packs them into a VideoBaseData. The values are parsed as floats,
 * then the bitrate is scaled to kbit/s and the frame count is turned into a rate. Width and height
 * are swapped for a 90 or 270 degree rotation. If setting the source fails, every field comes back
 * as -1, and the retriever is released on every path.
 */
package video.metadata;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import co.com.cybetix.entity.VideoBaseData;

public class VideoInfoExtractor {

    public static VideoBaseData extractBaseData(String path) {
        // Duration and size default to -1 and the rest to 0, and these defaults are returned for
        // any value whose parsing is never reached.
        float deuration = -1;
        float width = -1;
        float height = -1;
        float degree = 0;
        float rate = 0;
        float fps = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String strheight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String strwidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strdegree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String strrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // frame count is only available from Android P on
            String strfps = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) : "-1";

            // The values are parsed in this order, and the first null or non-numeric string stops
            // the rest: a missing rotation, for example, leaves width and height set but duration
            // -1 and rate and fps 0.
            try {
                width = Float.valueOf(strwidth);
                height = Float.valueOf(strheight);
                degree = Float.valueOf(strdegree);
                deuration = Float.valueOf(duration);
                rate = Float.valueOf(strrate);
                fps = Float.valueOf(strfps);
                // The bitrate is in bits per second, so for example 2000000 becomes 2000.
                rate /= 1000;
                // For example, 300 frames over 10000 ms gives 30 fps; below API 28 the "-1" count
                // gives a small negative rate that truncates to 0.
                if (deuration > 0){
                    // frames per second from the frame count and the duration in milliseconds
                    fps = fps * 1000 / deuration;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // For example, 1920x1080 with rotation 90 is returned as width 1080 and height 1920.
            if (degree == 90 || degree == 270) {
                float n = width;
                width = height;
                height = n;
            }
            // The casts truncate toward zero, so 29.97 fps becomes 29.
            return new VideoBaseData((long) deuration, (int) width, (int) height, (int) rate, (int) fps);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached when creating the retriever, setting the source or extracting a value
            // throws.
            return new VideoBaseData(-1L, -1, -1, -1, -1);
        } finally {
            // Runs for both the normal and the error return, so the native retriever is released
            // on each path.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
