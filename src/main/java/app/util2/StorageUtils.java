/*
 * Reports the external storage root path, or an empty string when the storage state is anything
 * other than mounted.
 */
package app.util2;

import android.os.Environment;

import java.io.File;

/**
 * 存储
 */
public class StorageUtils {

    /**
     * 获得外部存储路径，可能为空
     */
    public static String getExternalPathOrEmpty() {
        if (isExternalStorageUnavailable()) {
            return "";
        }
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        final String absolutePath = externalStorageDirectory.getAbsolutePath();
        return absolutePath;
    }

    /**
     * 判断存储卡是否不可用
     *
     * */
    public static boolean isExternalStorageUnavailable() {
        final String externalStorageState = Environment.getExternalStorageState();
        // Read-only and every other state count as unavailable.
        return !"mounted".equals(externalStorageState);
    }

}
