// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.auth.AuthService: logs in against NimServer's account registry.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;

/** Login and logout of the in-process client. Get it with NIMClient.getService(AuthService.class). */
public class AuthService {

    /**
     * Checks account and token against NimServer. Success: status LOGINED, onSuccess(info). Wrong or
     * unknown token: status PWD_ERROR, onFailed(NimServer.CODE_PWD_ERROR = 302). Missing account or
     * token: status UNLOGIN, onFailed(414).
     */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        NimFuture<LoginInfo> future = new NimFuture<>();
        NimServer.clientLogin(info, future);
        return future;
    }

    /** Logs the client out (status UNLOGIN). */
    public void logout() {
        NimServer.clientLogout();
    }
}
