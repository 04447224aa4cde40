package app.message.api;

import cn.com.cybetix.pick.app.message.entity.Notification;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotificationApi {

    /**
     * The user's notifications, newest first, older than the given notification id (0 for the
     * newest page).
     */
    @GET("v1/user/notification/list")
    Observable<List<Notification>> getNotifications(@Query("id") long id);
}
