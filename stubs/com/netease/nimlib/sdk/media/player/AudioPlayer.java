// Stand-in for the NetEase IM SDK (NIM) voice player com.netease.nimlib.sdk.media.player.AudioPlayer: a plain device stand-in (no sound output).
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NimEvents;
import com.netease.nimlib.sdk.media.record.AudioRecorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * "Plays" a voice clip without sound: it reads the clip's length (the header AudioRecorder writes,
 * or about 4 KB per second for other files, at least one second), then runs a clock and calls the
 * listener like a real player: onPrepared, onPlaying ticks, onCompletion; stop() gives onInterrupt.
 * Callbacks come on the main thread.
 */
public class AudioPlayer {
    private static final long TICK_MILLIS = 500;

    private final Context context;
    private OnPlayListener listener;
    private String dataSource;
    private int streamType;
    private boolean playing;
    private long duration;
    private long position;
    private long resumedAt;
    private int session;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = getCurrentPosition();
            if (now >= duration) {
                playing = false;
                position = duration;
                if (listener != null) {
                    listener.onCompletion();
                }
            } else {
                if (listener != null) {
                    listener.onPlaying(now);
                }
                schedule(Math.min(TICK_MILLIS, duration - now));
            }
        }
    };

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    /** Starts the clip from the beginning on {@code audioStreamType}; a clip already playing is interrupted first. */
    public void start(int audioStreamType) {
        interrupt();
        streamType = audioStreamType;
        final int current = ++session;
        final long length = readLength(dataSource);
        post(new Runnable() {
            @Override
            public void run() {
                if (current != session) {
                    return;
                }
                if (length < 0) {
                    if (listener != null) {
                        listener.onError("cannot read " + dataSource);
                    }
                    return;
                }
                duration = length;
                position = 0;
                resumedAt = SystemClock.elapsedRealtime();
                playing = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                schedule(Math.min(TICK_MILLIS, duration));
            }
        });
    }

    /** Stops playback; a playing clip reports onInterrupt. */
    public void stop() {
        session++;
        interrupt();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in milliseconds. */
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - resumedAt);
    }

    /** Moves to {@code msec} within the clip. */
    public void seekTo(int msec) {
        position = Math.max(0, Math.min(duration, msec));
        resumedAt = SystemClock.elapsedRealtime();
    }

    public int getStreamType() {
        return streamType;
    }

    private void interrupt() {
        Handler handler = NimEvents.mainHandler();
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }

    private void schedule(long delay) {
        Handler handler = NimEvents.mainHandler();
        if (handler != null) {
            handler.postDelayed(tick, delay);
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

    /** Clip length in milliseconds, or -1 if the file cannot be read. */
    static long readLength(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return -1;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                Charset.forName("UTF-8")))) {
            if (AudioRecorder.CLIP_HEADER.equals(reader.readLine())) {
                String line = reader.readLine();
                if (line != null) {
                    return Math.max(1, Long.parseLong(line.trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return Math.max(1000, file.length() / 4);
    }
}
