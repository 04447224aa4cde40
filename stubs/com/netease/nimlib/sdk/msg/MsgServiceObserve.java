// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.msg.MsgServiceObserve: message events from NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimEvents;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Message events for the logged-in account, delivered on the main thread. In each method register
 * true adds the observer and false removes the same instance. Get it with
 * NIMClient.getService(MsgServiceObserve.class).
 */
public class MsgServiceObserve {

    /** Messages received by the logged-in account. */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimEvents.RECEIVE_MESSAGE.register(observer, register);
    }

    /** A message whose status or attachment status changed (sending, success, fail, downloaded...). */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimEvents.MSG_STATUS.register(observer, register);
    }

    /** Upload and download progress of attachments. */
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        NimEvents.ATTACHMENT_PROGRESS.register(observer, register);
    }

    /** Conversations whose last message or unread count changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimEvents.RECENT_CONTACT.register(observer, register);
    }

    /** Custom notifications sent to the logged-in account (NimServer.sendCustomNotification). */
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimEvents.CUSTOM_NOTIFICATION.register(observer, register);
    }
}
