/*
 * Logs ExoPlayer playback state changes and notes when media is actually playing.
 */
package app.player;

import com.google.android.exoplayer2.Player;

import app.util2.ActivityLogger;

public class PlayerEventListener implements Player.EventListener {

    /**
     * Tag sent with each log message.
     */
    public final String tag = "PlayerListener";

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // READY alone may be paused; only with playWhenReady is media really playing.
        if (playWhenReady && playbackState==Player.STATE_READY) {
            ActivityLogger.instance.logInfo(tag, "onPlayerStateChanged: actually playing media");
        }
        String stateString;
        // Labels are padded to one width so the logged lines align.
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE      -";
                break;
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING -";
                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY     -";
                break;
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED     -";
                break;
            // Values outside the four known states are still logged, as unknown.
            default:
                stateString = "UNKNOWN_STATE             -";
                break;
        }
        // Logged on every callback, including repeats of the same state.
        ActivityLogger.instance.logInfo(tag, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
    }

}
