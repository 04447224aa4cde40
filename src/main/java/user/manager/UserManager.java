/*
 * Lazily created singleton that holds the current user. getUserInfo and loadUser restore it from
 * JSON in UserCache; when the cache is empty loadUser requests a guest login through
 * RequestClient, and saveUser stores the returned user, writes it back to the cache and reports
 * onSuccess. The callback field must be set beforehand to receive success or failure, and
 * getUserInfo returns right away with whatever is held at that moment.
 */
package user.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import network.RequestClient;
import network.callback.RequestListener;
import network.model.UserInfo2;
import network.model.response.LoginResponse2;
import storage.UserCache;

public class UserManager {

    /**
     * volatile keeps the double-checked locking in getInstance from handing another thread a
     * partly built instance.
     */
    public static volatile UserManager instance;

    public boolean enabled = true;
    public UserCallback callback;
    public UserInfo2 userInfo;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void requestGuest(final Context context) {
        RequestClient.getInstance().request(new RequestListener<LoginResponse2>() {
            @Override
            public void onResult(boolean success, String message, LoginResponse2 response) {
                // A success with a null response or a null userInfo changes nothing and calls
                // neither callback method.
                if (success) {
                    if (null != response) {
                        UserInfo2 userInfo = response.userInfo;
                        if (null != userInfo) {
                            // userInfo is set to the response object first, so saveUser then
                            // copies its four fields onto the same object and serializes it
                            // unchanged.
                            UserManager.this.userInfo = userInfo;
                            saveUser(context, userInfo);
                        }
                    }
                } else {
                    Log.e("AlivcLittleUserManager", "new guest request is failure");
                    if (null != callback) {
                        callback.onFailure(message);
                    }
                }
            }
        });
    }

    /**
     * When the cache holds data it is parsed here without calling the callback, unlike loadUser.
     */
    public UserInfo2 getUserInfo(Context activity) {
        if (null == userInfo) {
            String data =  UserCache.read(activity);
            if (!TextUtils.isEmpty(data)) {
                  userInfo = new Gson().fromJson(data, new TypeToken<UserInfo2>(){}.getType());
            } else {
                // loadUser reads the same empty cache and starts a guest request; the value
                // returned is whatever userInfo holds when loadUser returns.
                loadUser(activity);
            }
        }

        return userInfo;
    }

    public void loadUser(Context context) {
        if (null == userInfo) {
            String data = UserCache.read(context);
            if (!TextUtils.isEmpty(data)) {
                userInfo = new Gson().fromJson(data, new TypeToken<UserInfo2>(){}.getType());
            }

            // Covers both an empty cache and JSON that parsed to null.
            if (null == userInfo) {
                requestGuest(context);
            } else {
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        } else {
            if (null != callback) {
                callback.onSuccess();
            }
        }
    }


    public void saveUser(Context context, UserInfo2 userInfoModel) {
        // Fields are copied onto the held object instead of replacing it, so references already
        // returned by getUserInfo see the new values.
        if(userInfo == null){
            userInfo = new UserInfo2();
        }
        userInfo.setUserId(userInfoModel.getUserId());
        userInfo.setNickName(userInfoModel.getNickName());
        userInfo.setAvatarUrl(userInfoModel.getAvatarUrl());
        userInfo.setToken(userInfoModel.getToken());

        // The whole held object is written, including any fields beyond the four copied above.
        UserCache.write(context, new Gson().toJson(userInfo));
        if (null != callback) {
            callback.onSuccess();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public interface UserCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
