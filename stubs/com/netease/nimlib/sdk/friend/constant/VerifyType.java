// Stand-in for the NetEase IM SDK (NIM) enum com.netease.nimlib.sdk.friend.constant.VerifyType.
package com.netease.nimlib.sdk.friend.constant;

/** How a friend is added; DIRECT_ADD makes both accounts friends at once. */
public enum VerifyType {
    DIRECT_ADD
}
