// Stand-in part of the NetEase IM SDK (NIM) replacement (own class): a snapshot of one NimServer conversation as a RecentContact.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/** Copy of a conversation's state when it was read; setters change this copy only. */
public class NimRecentContact implements RecentContact, Serializable {
    private static final long serialVersionUID = 1L;

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String fromNick;
    private final String recentMessageId;
    private final MsgTypeEnum msgType;
    private MsgStatusEnum msgStatus;
    private final int unreadCount;
    private final String content;
    private final long time;
    private final MsgAttachment attachment;
    private long tag;
    private Map<String, Object> extension;

    public NimRecentContact(String contactId, SessionTypeEnum sessionType, String fromAccount, String fromNick,
                            String recentMessageId, MsgTypeEnum msgType, MsgStatusEnum msgStatus,
                            int unreadCount, String content, long time, MsgAttachment attachment,
                            long tag, Map<String, Object> extension) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        this.recentMessageId = recentMessageId;
        this.msgType = msgType;
        this.msgStatus = msgStatus;
        this.unreadCount = unreadCount;
        this.content = content;
        this.time = time;
        this.attachment = attachment;
        this.tag = tag;
        this.extension = extension;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "RecentContact{contact=" + contactId + ", unread=" + unreadCount + ", content=" + content
                + ", time=" + time + "}";
    }
}
