/*
 * Recorder states: idle, recording, or finished recording.
 */
package app.recorder;

public enum RecordState {
    IDLE,
    RECORDING,
    RECORD_FINISH
}
