/*
 * Playback lifecycle callbacks for start, stop, pause, completion and errors, where the error
 * message may be null.
 */
package app.player;

import androidx.annotation.Nullable;

public interface PlayerCallback {
    void onStart();
    void onStop();
    void onPause();
    void onComplete();
    void onError(@Nullable String msg);
}
