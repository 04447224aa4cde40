// Stand-in for the NetEase IM SDK (NIM) service com.netease.nimlib.sdk.uinfo.UserService: user profiles from NimServer with a local cache.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/** User profiles. Get it with NIMClient.getService(UserService.class). */
public class UserService {

    /** Profiles already fetched (local cache) for these accounts; accounts not cached are left out. */
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        return NimServer.cachedUserInfos(accounts);
    }

    /** Fetches the profiles of the accounts the server knows, and caches them. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        NimFuture<List<NimUserInfo>> future = new NimFuture<>();
        future.completeLater(NimServer.CODE_OK, NimServer.fetchUserInfos(accounts));
        return future;
    }
}
