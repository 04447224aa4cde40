/*
 * Two constants telling whether a load is idle or in progress.
 */
package app.pick.activity;

public enum LoadState {
    IDLE,
    LOADING;
}
