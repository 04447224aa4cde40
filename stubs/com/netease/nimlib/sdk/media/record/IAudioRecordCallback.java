// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.media.record.IAudioRecordCallback.
package com.netease.nimlib.sdk.media.record;

import java.io.File;

/** Events of AudioRecorder, on the main thread. */
public interface IAudioRecordCallback {
    /** startRecord was accepted. */
    void onRecordReady();

    /** Recording into {@code audioFile} began. */
    void onRecordStart(File audioFile, RecordType recordType);

    /** Finished; {@code audioLength} in milliseconds. */
    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    /** Failed, e.g. shorter than one second. */
    void onRecordFail();

    void onRecordCancel();

    /** The maximum length (seconds) was reached; call handleEndRecord to finish. */
    void onRecordReachedMaxTime(int maxTime);
}
