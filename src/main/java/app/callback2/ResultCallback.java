/*
 * Callback that receives a result as an untyped Object, which callers must cast.
 */
package app.callback2;

public interface ResultCallback {
    void onResult(Object t);
}
