/*
 * Callback interface that is called with a UserInfo object.
 */
package app.status.listener;

import cn.com.cybetix.pick.app.account.entity.UserInfo;

public interface UserInfoListener {
    void onUserInfo(UserInfo userInfo);
}
