// Stand-in for the NetEase IM SDK (NIM) class com.netease.nimlib.sdk.StatusBarNotificationConfig (plain settings holder).
package com.netease.nimlib.sdk;

import android.app.Activity;

/** Status-bar notification settings. The stand-in posts no notifications itself; it only keeps the values. */
public class StatusBarNotificationConfig {
    /** Activity opened when a notification is tapped; null means the launcher activity. */
    public Class<? extends Activity> notificationEntrance;
}
