package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with every request: model, android_id and IMEI.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * "" when the device has none.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Needs READ_PHONE_STATE; "" when the device has no IMEI or does not give it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        return imei == null ? "" : imei;
    }
}
