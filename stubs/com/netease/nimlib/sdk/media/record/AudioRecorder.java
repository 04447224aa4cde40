// Stand-in for the NetEase IM SDK (NIM) voice recorder com.netease.nimlib.sdk.media.record.AudioRecorder: a plain device stand-in (no microphone).
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Records "voice" without a microphone: the clip's length is the time between startRecord and the
 * end of the recording, and the file holds a small header with that length (AudioPlayer reads it).
 * Clips shorter than one second fail, as with the real recorder. Callbacks come on the main thread.
 */
public class AudioRecorder {
    /** First line of a clip written by this stand-in; followed by the length in milliseconds. */
    public static final String CLIP_HEADER = "NIM-STANDIN-AUDIO";
    private static final long MIN_LENGTH_MILLIS = 1000;

    private final Context context;
    private final RecordType recordType;
    private final int maxDurationSeconds;
    private final IAudioRecordCallback callback;
    private final Runnable maxTimeTask = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                callback.onRecordReachedMaxTime(maxDurationSeconds);
            }
        }
    };
    private boolean recording;
    private long startedAt;
    private File file;

    /** {@code maxDuration} in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType == null ? RecordType.AAC : recordType;
        this.maxDurationSeconds = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = context != null ? new File(context.getCacheDir(), "nim-audio")
                : new File(NIMClient.storageRoot(), "audio");
        dir.mkdirs();
        final File target = new File(dir, "record_" + System.currentTimeMillis() + recordType.getFileSuffix());
        file = target;
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordReady();
                callback.onRecordStart(target, recordType);
            }
        });
        Handler handler = NimEvents.mainHandler();
        if (handler != null && maxDurationSeconds > 0) {
            handler.postDelayed(maxTimeTask, maxDurationSeconds * 1000L);
        }
    }

    /** Ends the recording: {@code cancel} true discards it (onRecordCancel), else onRecordSuccess or onRecordFail. */
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        finish(cancel ? -1 : SystemClock.elapsedRealtime() - startedAt);
    }

    /** Ends the recording after onRecordReachedMaxTime; {@code maxTime} in seconds is the clip's length. */
    public void handleEndRecord(boolean isSuccess, int maxTime) {
        if (!recording) {
            return;
        }
        finish(isSuccess ? maxTime * 1000L : 0);
    }

    /** Stops without a callback and forgets the clip. */
    public void destroyAudioRecorder() {
        stop();
        if (recording && file != null) {
            file.delete();
        }
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** lengthMillis &lt; 0: cancelled; shorter than a second: failed. */
    private void finish(final long lengthMillis) {
        stop();
        recording = false;
        final File target = file;
        if (lengthMillis < 0) {
            target.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordCancel();
                }
            });
        } else if (lengthMillis < MIN_LENGTH_MILLIS || !write(target, lengthMillis)) {
            target.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordFail();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordSuccess(target, lengthMillis, recordType);
                }
            });
        }
    }

    private void stop() {
        Handler handler = NimEvents.mainHandler();
        if (handler != null) {
            handler.removeCallbacks(maxTimeTask);
        }
    }

    private static boolean write(File target, long lengthMillis) {
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write((CLIP_HEADER + "\n" + lengthMillis + "\n").getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void post(Runnable task) {
        Handler handler = NimEvents.mainHandler();
        if (handler == null) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
