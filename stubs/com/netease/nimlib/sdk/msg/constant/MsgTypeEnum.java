// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.
package com.netease.nimlib.sdk.msg.constant;

/** Kind of chat message. {@code undef} is the empty message of MessageBuilder.createEmptyMessage. */
public enum MsgTypeEnum {
    undef,
    text,
    image,
    audio,
    custom,
    tip
}
