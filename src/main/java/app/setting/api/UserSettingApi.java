package app.setting.api;

import cn.com.cybetix.pick.app.setting.data.NotificationSetting;

import i.c.j_2;

import java.util.HashMap;

import p.y.c_2;
import p.y.d_2;
import p.y.e_2;
import p.y.m_2;

public interface UserSettingApi {

    // 获取用户通知设置
    @e_2("v1/user/user_setting")
    j_2<NotificationSetting> getUserSetting();


    /**
     * Sends the given key-value settings to the same path that getUserSetting reads from.
     */
    @d_2
    @m_2("v1/user/user_setting")
    j_2<NotificationSetting> updateUserSetting(@c_2 HashMap<String, String> settings);
}
