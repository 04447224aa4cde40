// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.msg.constant.AttachStatusEnum.
package com.netease.nimlib.sdk.msg.constant;

/** Transfer state of a message's file: def (not fetched), transferring, transferred, fail. */
public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail
}
