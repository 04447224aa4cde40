// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.StatusCode (login state of the client).
package com.netease.nimlib.sdk;

/** Login state of the in-process IM client. */
public enum StatusCode {
    /** Not logged in (start state, after logout or an aborted login). */
    UNLOGIN,
    CONNECTING,
    LOGINING,
    LOGINED,
    /** Logged out by the server (NimServer.kickOut). */
    KICKOUT,
    /** Account and token did not match (NimServer.register). */
    PWD_ERROR;

    /** True for states the client never leaves by itself: the app must log in again. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }

    /** True when the client is logged out and a new login may be started. PWD_ERROR is left to the caller. */
    public boolean shouldReLogin() {
        return this == UNLOGIN || this == KICKOUT;
    }
}
