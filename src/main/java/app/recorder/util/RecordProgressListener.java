/*
 * Recording progress callbacks: start, an int progress value, and stop.
 */
package app.recorder.util;

public interface RecordProgressListener {
    void onStart();

    void onProgress(int data);

    void onStop();
}
