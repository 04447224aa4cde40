// Stand-in for com.crashlytics.android.Crashlytics (crash-report service, not served here): breadcrumbs go to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Records a breadcrumb message. */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
