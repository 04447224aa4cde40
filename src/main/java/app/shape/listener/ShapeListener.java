/*
 * Declares six callbacks with no defaults: start, progress, duration change, end, seek and cancel.
 */
package app.shape.listener;

public interface ShapeListener {
    void onStart();

    void onProgress(float time);

    void onDurationChanged(long duration);

    void onEnd();

    void onSeek(long seek);

    void onCancel();
}
