// Stand-in for the NetEase IM SDK (NIM) async result callback com.netease.nimlib.sdk.RequestCallback.
package com.netease.nimlib.sdk;

/** Result of an asynchronous SDK call, delivered on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    /** The call reached the stand-in server and was refused; {@code code} tells why (see NimServer). */
    void onFailed(int code);

    void onException(Throwable exception);
}
