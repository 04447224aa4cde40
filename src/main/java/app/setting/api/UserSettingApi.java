/*
 * Retrofit endpoints that read and update the user's notification settings, each returned as an
 * RxJava Observable.
 */
package app.setting.api;

import cn.com.cybetix.pick.app.setting.data.NotificationSetting;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserSettingApi {

    // 获取用户通知设置
    @GET("v1/user/user_setting")
    Observable<NotificationSetting> getUserSetting();


    /**
     * Each map entry is sent as a form field, and the response is parsed as the settings object.
     */
    @FormUrlEncoded
    @POST("v1/user/user_setting")
    Observable<NotificationSetting> updateUserSetting(@FieldMap HashMap<String, String> settings);
}
