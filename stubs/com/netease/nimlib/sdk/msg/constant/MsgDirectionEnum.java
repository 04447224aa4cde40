// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.
package com.netease.nimlib.sdk.msg.constant;

/** Out: sent by the logged-in account; In: received by it. */
public enum MsgDirectionEnum {
    Out,
    In
}
