/*
 * Callbacks reporting whether a share succeeded or failed.
 */
package app.share;

public interface ShareCallback {
    void onShareSuccess();
    void onShareFailure();
}
