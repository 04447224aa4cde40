/*
 * Callback receiving either a typed result or the failure that prevented it.
 */
package app.util2;

/**
 * Result callback
 */
public interface ResultCallback<T> {

    void onSuccess(T resultBean);

    void onError(Throwable e);

}
