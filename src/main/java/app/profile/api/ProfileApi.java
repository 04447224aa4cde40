/*
 * Retrofit declarations for two GET calls that return RxJava Observables: one fetches a user's
 * profile, the other a list of that user's picks.
 */
package app.profile.api;

import cn.com.cybetix.pick.app.account.entity.UserInfo;
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo;
import cn.com.cybetix.pick.base.entity.AllResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileApi {
    /**
     * profileUid fills the path segment, while userId is sent as a query parameter.
     */
    @GET("v1/user/profile/{profileUid}")
    Observable<UserInfo> getProfile(
            @Path("profileUid") long profileUid,
            @Query("userId") long userId
    );

    /**
     * maxPickId is a boxed Long, so it may be null, and Retrofit then leaves that query parameter
     * out.
     */
    @GET("v1/user/pick_list/{profileUid}")
    Observable<AllResponse<ArrayList<ProfilePickInfo>>> getPickList(
            @Path("profileUid") long profileUid,
            @Query("maxPickId") Long maxPickId
    );
}
