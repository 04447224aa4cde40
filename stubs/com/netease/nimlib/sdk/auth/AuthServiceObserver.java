// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.auth.AuthServiceObserver.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimEvents;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/** Login-state events. Get it with NIMClient.getService(AuthServiceObserver.class). */
public class AuthServiceObserver {

    /** register true adds, false removes the same observer; it gets each new StatusCode on the main thread. */
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimEvents.ONLINE_STATUS.register(observer, register);
    }
}
