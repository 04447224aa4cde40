// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.msg.model.IMMessage.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/** One chat message as the logged-in account sees it. Made by MessageBuilder or received (see NimMessage). */
public interface IMMessage extends Serializable {
    String getUuid();

    /** The other party of a P2P session, in or out. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    AttachStatusEnum getAttachStatus();

    /** Text of a text message; empty for other kinds. */
    String getContent();

    long getTime();

    MsgAttachment getAttachment();

    /** Same message (same uuid), whichever copy. */
    boolean isTheSame(IMMessage other);
}
