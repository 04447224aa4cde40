// Stand-in for storage.UserCache (Aliyun little-video demo storage module, served by no registry): keeps the guest user's JSON in SharedPreferences.
package storage;

import android.content.Context;

public final class UserCache {
    private static final String FILE = "alivc_user_cache";
    private static final String KEY = "user";

    public static String read(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void write(Context context, String json) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }
}
