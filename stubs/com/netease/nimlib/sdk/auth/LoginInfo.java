// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.auth.LoginInfo.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/** IM account and token used to log in. */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginInfo{account=" + account + "}";
    }
}
