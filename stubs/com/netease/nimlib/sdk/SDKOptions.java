// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.SDKOptions (plain settings holder).
package com.netease.nimlib.sdk;

/** Options passed to NIMClient.init. */
public class SDKOptions {
    public String appKey;
    /** Folder for received attachments; null means {@code <filesDir>/nim}. */
    public String sdkStorageRootPath;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
