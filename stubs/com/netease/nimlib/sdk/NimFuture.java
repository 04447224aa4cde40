// Stand-in part of the NetEase IM SDK (NIM) replacement (own class): the AbortableFuture the stand-in services return.
package com.netease.nimlib.sdk;

/**
 * Result holder of one asynchronous stand-in call. The stand-in completes it on the main thread; a
 * callback set after completion still gets the result (posted to the main thread). After abort()
 * nothing is delivered.
 */
public final class NimFuture<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private int code;
    private T result;
    private Throwable exception;

    @Override
    public void setCallback(RequestCallback<T> callback) {
        boolean deliverNow;
        synchronized (this) {
            this.callback = callback;
            deliverNow = done && !aborted && callback != null;
        }
        if (deliverNow) {
            final RequestCallback<T> target = callback;
            NimEvents.post(new Runnable() {
                @Override
                public void run() {
                    deliver(target);
                }
            });
        }
    }

    @Override
    public synchronized boolean abort() {
        if (done || aborted) {
            return false;
        }
        aborted = true;
        return true;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    /** Completes with a code (NimServer.CODE_OK means success). Call on the main thread. */
    public void complete(int code, T result) {
        finish(code, result, null);
    }

    public void fail(Throwable exception) {
        finish(NimServer.CODE_EXCEPTION, null, exception);
    }

    /** Completes later on the main thread. */
    public void completeLater(final int code, final T result) {
        NimEvents.post(new Runnable() {
            @Override
            public void run() {
                complete(code, result);
            }
        });
    }

    private void finish(int code, T result, Throwable exception) {
        RequestCallback<T> target;
        synchronized (this) {
            if (done || aborted) {
                return;
            }
            done = true;
            this.code = code;
            this.result = result;
            this.exception = exception;
            target = callback;
        }
        if (target != null) {
            deliver(target);
        }
    }

    private void deliver(RequestCallback<T> target) {
        int c;
        T r;
        Throwable e;
        synchronized (this) {
            if (aborted) {
                return;
            }
            c = code;
            r = result;
            e = exception;
        }
        if (e != null) {
            target.onException(e);
        } else if (c == NimServer.CODE_OK) {
            target.onSuccess(r);
        } else {
            target.onFailed(c);
        }
    }
}
