// Stand-in part of the NetEase IM SDK (NIM) replacement (own class): the IMMessage implementation kept by NimServer.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A message in one account's history. Sender and receiver hold separate copies with the same uuid;
 * the sender's copy is the very object MessageBuilder returned.
 */
public class NimMessage implements IMMessage {
    private static final long serialVersionUID = 1L;

    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    private String fromAccount;
    private MsgDirectionEnum direct;
    private MsgStatusEnum status;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private long time;

    public NimMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                      String content, MsgAttachment attachment, String fromAccount,
                      MsgDirectionEnum direct, MsgStatusEnum status, long time) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content == null ? "" : content;
        this.attachment = attachment;
        this.fromAccount = fromAccount;
        this.direct = direct;
        this.status = status;
        this.time = time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.getUuid());
    }

    @Override
    public String toString() {
        return "IMMessage{uuid=" + uuid + ", session=" + sessionId + ", from=" + fromAccount
                + ", type=" + msgType + ", direct=" + direct + ", status=" + status
                + ", attachStatus=" + attachStatus + ", time=" + time + ", content=" + content + "}";
    }
}
