// Stand-in part of the NetEase IM SDK (NIM) replacement (own class, no NIM counterpart): main-thread delivery and observer lists.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events and callbacks of the stand-in IM SDK on the main thread, as the real SDK does, and
 * holds the observer lists behind AuthServiceObserver and MsgServiceObserve. Used by the stand-in
 * classes only.
 */
public final class NimEvents {

    /** Observers of one event kind; register(observer, false) removes the same instance. */
    public static final class Observers<T> {
        private final CopyOnWriteArrayList<Observer<T>> list = new CopyOnWriteArrayList<>();

        public void register(Observer<T> observer, boolean register) {
            if (observer == null) {
                return;
            }
            if (register) {
                list.addIfAbsent(observer);
            } else {
                list.remove(observer);
            }
        }

        /** Posts the event to every observer registered when it runs on the main thread. */
        public void dispatch(final T event) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<T> observer : list) {
                        observer.onEvent(event);
                    }
                }
            });
        }

        void clear() {
            list.clear();
        }
    }

    public static final Observers<StatusCode> ONLINE_STATUS = new Observers<>();
    public static final Observers<List<IMMessage>> RECEIVE_MESSAGE = new Observers<>();
    public static final Observers<IMMessage> MSG_STATUS = new Observers<>();
    public static final Observers<AttachmentProgress> ATTACHMENT_PROGRESS = new Observers<>();
    public static final Observers<List<RecentContact>> RECENT_CONTACT = new Observers<>();
    public static final Observers<CustomNotification> CUSTOM_NOTIFICATION = new Observers<>();

    private static volatile int generation;
    private static Handler handler;

    private NimEvents() {
    }

    /** Runs the task later on the main thread (at once if there is no main looper). Dropped by NimServer.reset(). */
    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static void postDelayed(final Runnable task, long delayMillis) {
        final int posted = generation;
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (posted == generation) {
                    task.run();
                }
            }
        };
        Handler h = mainHandler();
        if (h == null) {
            guarded.run();
        } else {
            h.postDelayed(guarded, delayMillis);
        }
    }

    /** The main-thread handler, or null when there is no main looper (plain JVM). */
    public static synchronized Handler mainHandler() {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            return null;
        }
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        return handler;
    }

    /** Drops pending tasks and every observer (NimServer.reset). */
    static void reset() {
        generation++;
        ONLINE_STATUS.clear();
        RECEIVE_MESSAGE.clear();
        MSG_STATUS.clear();
        ATTACHMENT_PROGRESS.clear();
        RECENT_CONTACT.clear();
        CUSTOM_NOTIFICATION.clear();
    }
}
