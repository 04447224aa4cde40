// Stand-in for com.aliyun.apsaravideo.music.utils.NotchScreenUtil (Aliyun short-video demo module, served by no registry): tells whether the device runs MIUI.
package com.aliyun.apsaravideo.music.utils;

import android.content.Context;
import android.os.Build;

public class NotchScreenUtil {

    private NotchScreenUtil() {
    }

    /** True on Xiaomi-made devices, which ship MIUI. */
    public static boolean checkMiUI(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
