// Stand-in for the NetEase IM SDK (NIM) interface com.netease.nimlib.sdk.mixpush.MixPushMessageHandler (vendor push; the stand-in never calls it).
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

/** App hooks for vendor push notifications. No vendor push exists in the stand-in, so nothing calls these. */
public interface MixPushMessageHandler {
    /** A push notification was tapped; return true if the app handled it. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** Asked to remove push notifications of {@code pushType}; return true if the app did. */
    boolean cleanMixPushNotifications(int pushType);
}
