// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.msg.MsgService: sends messages and reads history through NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Messaging for the logged-in account. Get it with NIMClient.getService(MsgService.class). Every
 * call works on the logged-in account's conversations in NimServer; with nobody logged in, reads
 * give empty results and sends fail with NimServer.CODE_NOT_LOGGED_IN.
 */
public class MsgService {
    /** setChattingAccount value: no conversation is on screen. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";
    /** setChattingAccount value: every conversation counts as on screen (no unread counting). */
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";

    /**
     * Sends a message made by MessageBuilder (or resends one from history). Status goes sending,
     * then success or fail, each reported to observeMsgStatus; the future completes with the
     * same outcome.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        NimFuture<Void> future = new NimFuture<>();
        NimServer.clientSend(message, future);
        return future;
    }

    /**
     * Up to {@code limit} messages of the anchor's conversation, older (QUERY_OLD) or newer than
     * the anchor, not including it. An anchor with time 0 that is not in history stands for "now"
     * with QUERY_OLD and "the beginning" with QUERY_NEW. {@code asc} true gives oldest first.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                 int limit, boolean asc) {
        NimFuture<List<IMMessage>> future = new NimFuture<>();
        future.completeLater(NimServer.CODE_OK, NimServer.clientQueryHistory(anchor, direction, limit, asc));
        return future;
    }

    /** Recent conversations, newest first, with unread counts. */
    public List<RecentContact> queryRecentContactsBlock() {
        return NimServer.clientRecentContacts();
    }

    /** Sum of the unread counts of all conversations. */
    public int getTotalUnreadCount() {
        return NimServer.clientTotalUnread();
    }

    /**
     * Marks the conversation on screen: its unread count is cleared and new messages in it do not
     * count as unread. MSG_CHATTING_ACCOUNT_NONE clears the mark, MSG_CHATTING_ACCOUNT_ALL marks all.
     */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimServer.clientSetChatting(account, sessionType);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clientClearUnread(account, sessionType);
    }

    /** Removes one message from the conversation's history. */
    public void deleteChattingHistory(IMMessage message) {
        NimServer.clientDeleteMessage(message);
    }

    /** Removes all messages of the conversation (the recent entry stays). */
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        NimServer.clientClearHistory(account, sessionType);
    }

    /** Removes the conversation from the recent list. */
    public void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            NimServer.clientDeleteRecent(recent.getContactId(), recent.getSessionType());
        }
    }

    /** Removes the conversation from the recent list kept on the server. */
    public InvocationFuture<Void> deleteRoamingRecentContact(String contactId, SessionTypeEnum sessionType) {
        NimFuture<Void> future = new NimFuture<>();
        future.completeLater(NimServer.clientDeleteRecent(contactId, sessionType), null);
        return future;
    }

    /** Stores the message's status (e.g. read) in history. */
    public void updateIMMessageStatus(IMMessage message) {
        NimServer.clientUpdateStatus(message);
    }

    /**
     * Fetches a received attachment into its path (the thumbnail of a picture is the picture).
     * attachStatus goes transferring, then transferred or fail, each reported to observeMsgStatus.
     */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        NimFuture<Void> future = new NimFuture<>();
        NimServer.clientDownload(message, future);
        return future;
    }

    /** Parser for custom-message attachments (used when NimServer.sendCustomMessage delivers one). */
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.setAttachmentParser(parser);
    }
}
