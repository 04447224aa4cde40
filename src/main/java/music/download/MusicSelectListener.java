/*
 * Callback reporting a chosen track with a time slide value, or cancellation.
 */
package music.download;

public interface MusicSelectListener {
    void onMusicSelect(MusicInfo2 musicInfo, long timeSlideValue);

    void onCancel();
}
