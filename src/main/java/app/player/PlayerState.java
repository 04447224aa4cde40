/*
 * Playback states: playing, idle, or loading media.
 */
package app.player;

public enum PlayerState {
    PLAYING,
    IDLE,
    LOADING
}
