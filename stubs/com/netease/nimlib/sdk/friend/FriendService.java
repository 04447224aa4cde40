// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.friend.FriendService: friend and blacklist state kept in NimServer.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

/** Friends and blacklist of the logged-in account. Get it with NIMClient.getService(FriendService.class). */
public class FriendService {

    public boolean isMyFriend(String account) {
        return NimServer.clientIsFriend(account);
    }

    /** True if the logged-in account blocked {@code account} (NimServer.setBlacklisted). */
    public boolean isInBlackList(String account) {
        return NimServer.clientIsBlacklisted(account);
    }

    /** DIRECT_ADD makes both accounts friends. Fails with NimServer.CODE_NOT_LOGGED_IN when nobody is logged in. */
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        NimFuture<Void> future = new NimFuture<>();
        future.completeLater(NimServer.clientAddFriend(data.getAccount()), null);
        return future;
    }
}
