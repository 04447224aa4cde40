// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.InvocationFuture.
package com.netease.nimlib.sdk;

/** Pending result of an asynchronous SDK call. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
