/*
 * Watches connectivity-change broadcasts and turns each one into a call to one of two caller-set
 * callbacks, one for connected and one for disconnected. register() creates a single inner
 * receiver and registers it with the stored context, and unregister() removes it. Calling either
 * twice in a row does nothing extra, because the receiver field guards both. Each broadcast
 * recomputes connectivity, drops a repeat of the same state that arrives within 200 ms, and runs
 * the matching callback while holding the shared lock.
 */
package cn.com.cybetix.pick.sys.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util2.ActivityLogger;

public class NetStateSpy {

    /**
     * Non-null exactly while a receiver is registered; register() and unregister() use it as their
     * guard.
     */
    public NetworkChangedReceiver receiver;
    /**
     * Timestamps in milliseconds of the last accepted event of each kind. Because they start at 0,
     * the first event of each kind always passes the 200 ms filter.
     */
    public long lastDisconnectTime = 0;
    public long lastConnectTime = 0;

    public Runnable connectedCallback;
    public Runnable disconnectedCallback;
    public Context context;
    public Object lock = new Object();

    public NetStateSpy(Context context) {
        this.context = context;
    }

    public class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * Treats the device as online if Wi-Fi or mobile reports CONNECTED, and otherwise falls
         * back to the active network. A null manager or any exception gives false.
         */
        public boolean isConnected(ConnectivityManager connectivityManager) {
            try {
                if (isWifiConnected(connectivityManager) || isMobileConnected(connectivityManager)) {
                    return true;
                } else {
                    if (connectivityManager == null) {
                        return false;
                    }
                    NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                    return netWorkInfo != null && netWorkInfo.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public boolean isWifiConnected(ConnectivityManager connectivityManager) {
            if (connectivityManager == null) {
                return false;
            }
            try {
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public boolean isMobileConnected(ConnectivityManager connectivityManager) {
            if (connectivityManager == null) {
                return false;
            }
            try {
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                return mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isConnected = isConnected(connectivityManager);
                long cur = System.currentTimeMillis();

                // Callbacks run while this lock is held, so the timestamp check, the update and
                // the callback for one broadcast all finish before another broadcast can enter.
                synchronized (lock) {
                    if (!isConnected) {
                        // Each direction is filtered against its own timestamp: disconnects at
                        // 1000 and 1150 ms fire once, but a third at 1250 ms fires again, and a
                        // connect in between is not affected.
                        if (cur - lastDisconnectTime < 200) {
                            // 间隔太小，过滤
                            return;
                        }

                        lastDisconnectTime = cur;

                        if (disconnectedCallback != null) {
                            disconnectedCallback.run();
                        }
                    } else {
                        if (cur - lastConnectTime < 200) {
                            // 间隔太小，过滤
                            return;
                        }

                        lastConnectTime = cur;
                        if (connectedCallback != null) {
                            connectedCallback.run();
                        }
                    }

                    // Reached only for accepted events, since filtered ones return before logging.
                    ActivityLogger.INSTANCE.logInfo("time_update:" + cur, "receive_time");
                }

            }
        }
    }

    public void register() {
        if (receiver == null) {
            receiver = new NetworkChangedReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is tied to the stored context, so it must be removed through
            // unregister() on this same instance.
            context.registerReceiver(receiver, intentFilter);
            ActivityLogger.INSTANCE.logInfo("register ", "receive_time");
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            ActivityLogger.INSTANCE.logInfo("unregister ", "receive_time");
        }
    }

}
