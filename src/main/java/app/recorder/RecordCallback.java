/*
 * Callbacks fired when recording starts and when it finishes.
 */
package app.recorder;

public interface RecordCallback {
    void onRecordStart();
    void onRecordFinish();
}
