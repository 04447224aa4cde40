// Stand-in for the NetEase IM SDK (NIM) event observer interface com.netease.nimlib.sdk.Observer.
package com.netease.nimlib.sdk;

/** Receives one kind of SDK event. Events arrive on the main thread. */
public interface Observer<T> {
    void onEvent(T event);
}
