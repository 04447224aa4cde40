// Stand-in for com.aliyun.qupaiokhttp.StringHttpRequestCallback (Aliyun's OkHttp wrapper, served by no registry): receives a request's body as text; both hooks do nothing unless overridden.
package com.aliyun.qupaiokhttp;

public abstract class StringHttpRequestCallback {

    /** The response body of a successful (2xx) request, on the main thread. */
    protected void onSuccess(String body) {
    }

    /** The HTTP status (or -1 for a connection failure) and a message, on the main thread. */
    protected void onFailure(int errorCode, String message) {
    }
}
