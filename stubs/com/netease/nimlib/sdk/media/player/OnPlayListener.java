// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.media.player.OnPlayListener.
package com.netease.nimlib.sdk.media.player;

/** Events of AudioPlayer, on the main thread. */
public interface OnPlayListener {
    /** The clip is loaded and playback starts (seekTo may be called now). */
    void onPrepared();

    /** Every ~half second while playing; position in milliseconds. */
    void onPlaying(long curPosition);

    /** Playback was stopped (stop, or start of another clip) before the end. */
    void onInterrupt();

    void onCompletion();

    /** The clip could not be read. */
    void onError(String error);
}
