/*
 * Callback that reports a value of type T together with its position.
 */
package app.core.callback;

public interface ValueCallback2<T> {
    void onValueChanged(int position, T at);
}
