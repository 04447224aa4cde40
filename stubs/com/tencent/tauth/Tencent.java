// Stand-in for com.tencent.tauth.Tencent (QQ Open SDK, a sign-in/share service, is served by no registry): no QQ service behind it; login and shareToQQ answer through the caller's IUiListener with a result tests can set (default: an error).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

    /** Put into {@link #standInAnswer} to make login and share answer {@link IUiListener#onCancel()}. */
    public static final Object CANCEL = new Object();

    /**
     * What the next login or share answers (kept until changed): null (the default) answers
     * {@link IUiListener#onError} with {@link #NOT_AVAILABLE}; a {@link UiError} answers onError with
     * it; {@link #CANCEL} answers onCancel; anything else answers onComplete with that value (for a
     * login, a JSONObject with openid / access_token / expires_time). Set only by tests.
     */
    public static volatile Object standInAnswer;

    /** The error answered when no test has set an answer: there is no QQ service here. */
    public static final int NOT_AVAILABLE = -6;

    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    private final String appId;
    private boolean sessionValid;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** True only after a login here completed with an access token. */
    public boolean isSessionValid() {
        return sessionValid;
    }

    /** Ends the session a login here started. */
    public void logout(Context context) {
        sessionValid = false;
    }

    /** Whether a QQ (or TIM) client is installed on the device. */
    public boolean isQQInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : QQ_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // try the next client
            }
        }
        return false;
    }

    /** Starts a login; the answer arrives later on the main thread through {@code listener}. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final Object answer = standInAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof JSONObject && ((JSONObject) answer).optString("access_token").length() > 0) {
                    sessionValid = true;
                }
                deliver(answer, listener);
            }
        });
        return 0;
    }

    /** Starts a share; the answer arrives later on the main thread through {@code listener}. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final Object answer = standInAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                deliver(answer, listener);
            }
        });
    }

    /**
     * Hands an activity result to the SDK. This stand-in never starts a QQ screen, so no result is
     * ever its own: it returns false and calls nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void deliver(Object answer, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (answer == null) {
            listener.onError(new UiError(NOT_AVAILABLE, "QQ service is not available", null));
        } else if (answer == CANCEL) {
            listener.onCancel();
        } else if (answer instanceof UiError) {
            listener.onError((UiError) answer);
        } else {
            listener.onComplete(answer);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
