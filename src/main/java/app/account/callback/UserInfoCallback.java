package app.account.callback;

import app.status.listener.UserInfoListener;

import cn.com.cybetix.pick.app.account.entity.UserInfo;

public interface UserInfoCallback extends UserInfoListener {
    /**
     * Passes a code together with the UserInfo on top of UserInfoListener.
     */
    void onUserInfo(int code, UserInfo userInfo);

    /** Called once the profile header has been laid out. */
    default void onComplete() {
    }
}
