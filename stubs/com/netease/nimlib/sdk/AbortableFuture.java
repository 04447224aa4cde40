// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.AbortableFuture.
package com.netease.nimlib.sdk;

/** A pending call that can be abandoned; after abort() no callback is made. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Returns true if the call was still pending and is now abandoned. */
    boolean abort();
}
