// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.
package com.netease.nimlib.sdk.msg.constant;

/** Sending state of an outgoing message, or unread/read for a received one. */
public enum MsgStatusEnum {
    sending,
    success,
    fail,
    read,
    unread
}
