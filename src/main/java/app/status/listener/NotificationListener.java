/*
 * Callback for notifications that also takes user info and adds a boolean toggle event.
 */
package app.status.listener;

import cn.com.cybetix.pick.app.message.entity.Notification;

import app.core.callback.ValueCallback2;

public interface NotificationListener extends ValueCallback2<Notification>, UserInfoListener {
    void onToggle(boolean enabled);
}
