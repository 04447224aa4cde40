// Stand-in for the NetEase IM SDK (NIM) type com.netease.nimlib.sdk.uinfo.model.NimUserInfo.
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

/** Name and avatar of an IM account (set with NimServer.setUserInfo). */
public class NimUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String account;
    private final String name;
    private final String avatar;

    public NimUserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
