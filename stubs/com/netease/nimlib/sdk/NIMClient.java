// Stand-in for the NetEase IM SDK (NIM) entry point com.netease.nimlib.sdk.NIMClient: an in-process client of NimServer, no network or native code.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entry point of the stand-in IM SDK: init, services and the client's login state. */
public final class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile Context context;
    private static volatile SDKOptions options;
    private static volatile StatusCode status = StatusCode.UNLOGIN;

    private NIMClient() {
    }

    /** Keeps the context and options; a LoginInfo with account and token starts a login at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        NIMClient.options = options;
        if (info != null && info.getAccount() != null && info.getToken() != null) {
            getService(AuthService.class).login(info);
        }
    }

    /** One instance per service class: AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, FriendService, UserService. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            service = create(clazz);
            Object prior = SERVICES.putIfAbsent(clazz, service);
            if (prior != null) {
                service = prior;
            }
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return status;
    }

    private static Object create(Class<?> clazz) {
        if (clazz == AuthService.class) {
            return new AuthService();
        } else if (clazz == AuthServiceObserver.class) {
            return new AuthServiceObserver();
        } else if (clazz == MsgService.class) {
            return new MsgService();
        } else if (clazz == MsgServiceObserve.class) {
            return new MsgServiceObserve();
        } else if (clazz == FriendService.class) {
            return new FriendService();
        } else if (clazz == UserService.class) {
            return new UserService();
        }
        throw new IllegalArgumentException("no such IM service in the stand-in: " + clazz);
    }

    // ---- used by the stand-in classes ----

    /** Sets the login state and tells the online-status observers when it changes. */
    static void setStatus(StatusCode next) {
        StatusCode before = status;
        status = next;
        if (before != next) {
            NimEvents.ONLINE_STATUS.dispatch(next);
        }
    }

    /** Sets the state without telling observers (NimServer.reset). */
    static void resetStatus() {
        status = StatusCode.UNLOGIN;
    }

    public static Context getContext() {
        return context;
    }

    /** Root folder for files the stand-in writes: options path, else {@code <filesDir>/nim}, else a temp folder. */
    public static File storageRoot() {
        SDKOptions o = options;
        File root;
        if (o != null && o.sdkStorageRootPath != null) {
            root = new File(o.sdkStorageRootPath);
        } else if (context != null) {
            root = new File(context.getFilesDir(), "nim");
        } else {
            root = new File(System.getProperty("java.io.tmpdir"), "nim-stub");
        }
        root.mkdirs();
        return root;
    }
}
