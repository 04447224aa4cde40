// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.RequestCallbackWrapper.
package com.netease.nimlib.sdk;

/** Folds the three RequestCallback outcomes into one onResult(code, result, exception). */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T result) {
        onResult(NimServer.CODE_OK, result, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(NimServer.CODE_EXCEPTION, null, exception);
    }
}
