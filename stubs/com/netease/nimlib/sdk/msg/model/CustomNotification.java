// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.msg.model.CustomNotification.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A command sent to an online account (not kept in history). Made by NimServer.sendCustomNotification. */
public class CustomNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String content;
    private final long time;
    private final String apnsText;
    private final HashMap<String, Object> pushPayload;

    public CustomNotification(String fromAccount, String content, long time, String apnsText,
                              Map<String, Object> pushPayload) {
        this.sessionId = fromAccount;
        this.sessionType = SessionTypeEnum.P2P;
        this.fromAccount = fromAccount;
        this.content = content;
        this.time = time;
        this.apnsText = apnsText;
        this.pushPayload = pushPayload == null ? new HashMap<String, Object>() : new HashMap<>(pushPayload);
    }

    /** The sender's account (P2P). */
    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    /** Push text; may be null. */
    public String getApnsText() {
        return apnsText;
    }

    /** Push payload; never null (empty when none was given). */
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public String toString() {
        return "CustomNotification{from=" + fromAccount + ", content=" + content + ", apnsText=" + apnsText
                + ", pushPayload=" + pushPayload + ", time=" + time + "}";
    }
}
