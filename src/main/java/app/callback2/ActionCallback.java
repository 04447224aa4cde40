/*
 * Callback with no arguments, called when an action happens.
 */
package app.callback2;

public interface ActionCallback {
    void onAction();
}
