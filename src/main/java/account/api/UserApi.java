/*
 * Declares the Retrofit calls for signing in by SMS code or third-party authorization, refreshing
 * tokens, editing the profile, and managing friends and the blacklist. Most POSTs are
 * form-encoded, so each @Field becomes a form parameter; getBlacklistUsers and logout post no form
 * body, and getBlacklistUsers sends its page as a query parameter. The login, registration and
 * createUser calls return LoginResponse or VerifyRegisterCodeResponse, while friend and blacklist
 * changes return a Relationship. The interface holds no state, and a request runs only when the
 * returned Observable is subscribed to.
 */
package account.api;

import cn.com.cybetix.pick.app.account.api.LoginResponse;
import cn.com.cybetix.pick.app.account.api.VerifyRegisterCodeResponse;
import cn.com.cybetix.pick.app.account.entity.Relationship;
import cn.com.cybetix.pick.app.account.entity.Token;
import cn.com.cybetix.pick.app.account.entity.UserBindApp;
import cn.com.cybetix.pick.app.account.entity.UserInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Account, friend and blacklist endpoints. Paths here are relative, and each call returns an
 * Observable typed with its response.
 */
public interface UserApi {

    //Get third part authorize status.
    @GET("v1/user/third_part_auth_status")
    Observable<List<UserBindApp>> getThirdPartAuthStatus();

    //Get my black list.
    @POST("v1/user/blacklist/users")
    Observable<List<UserInfo>> getBlacklistUsers( @Query("start") int page );

    //Get User Profile
    @GET("v1/user/profile/{id}")
    Observable<UserInfo> getUserProfile(@Path("id") long id);

    //Update User Profile
    @FormUrlEncoded
    @POST("v1/user/profile")
    Observable<UserInfo> updateUserProfile(@Field("userDetail") String jsonStr);

    //Refresh access token
    @FormUrlEncoded
    @POST("v1/auth/refreshAccessToken")
    Observable<Token> refreshAccessToken(@Field("refreshToken") String refreshToken, @Field(
            "accessToken") String accessToken);

    //Register
    @FormUrlEncoded
    @POST("v1/auth/mobile/sms_reg")
    Observable<VerifyRegisterCodeResponse> registerBySms(@Field("mobile") String mobile, @Field(
            "code") String code, @Field("invitation_code") String invitationCode);

    //Login
    @FormUrlEncoded
    @POST("v1/auth/mobile/sms_login")
    Observable<LoginResponse> loginBySms(@Field("mobile") String mobile, @Field("code")
            String code, @Field("openId") String openId,
                                         @Field( "thirdPartType" ) int thirdPartType,
                                         @Field( "thirdPartBindToken" ) String thirdPartBindToken,
                                         @Field( "wifiSsid" ) String wifiSsid);

    //Login
    @FormUrlEncoded
    @POST("v1/auth/login_by_third_part")
    Observable<LoginResponse> loginByThirdPart( @Field("code") String code, @Field( "openid" ) String userId,
                                                @Field( "qqAccessToken" ) String auth_code,
                                                @Field( "expireTime" ) Long auth_expires,
                                                @Field( "thirdPartType" ) int thirdPartType);

    //Bind third part authorize.
    @FormUrlEncoded
    @POST("v1/user/bind_third_part_auth")
    Observable<List<UserBindApp>> bindThirdPartAuth( @Field("code") String code, @Field( "openid" ) String userId,
                                                     @Field( "qqAccessToken" ) String auth_code,
                                                     @Field( "expireTime" ) Long auth_expires,
                                                     @Field( "thirdPartType" ) int thirdPartType,
                                                     @Field( "wifiSsid" ) String wifiSsid );

    /**
     * Each map entry becomes a form field named by its key, so the caller chooses every field
     * name; Retrofit rejects a null map, and also a null key or value inside it.
     */
    @FormUrlEncoded
    @POST("v1/auth/mobile/create_user")
    Observable<LoginResponse> createUser(@FieldMap HashMap<String, String> keyValues);

    //Unbind third part authorize.
    @FormUrlEncoded
    @POST("v1/user/unbind_third_part_auth")
    Observable<Boolean> unbindThirdPartAuth( @Field( "thirdPartType" ) int thirdPartType );

    //Delete a friend
    @FormUrlEncoded
    @POST("v1/user/friend/del")
    Observable<Relationship> deleteFriend(@Field("friendId") long friendId);

    //sending mobile code
    @FormUrlEncoded
    @POST("v1/user/mobile/send_code")
    Observable<String> sendMobileCode(@Field("mobile") String mobile);

    //Apply for a friend
    @FormUrlEncoded
    @POST("v1/user/friend/apply")
    Observable<Relationship> applyFriend(@Field("friendId") long friendId);

    //Add a friend
    @FormUrlEncoded
    @POST("v1/user/friend/add")
    Observable<Relationship> addFriend(@Field("friendId") long friendId);

    //Add a friend to blacklist
    @FormUrlEncoded
    @POST("v1/user/blacklist/add")
    Observable<Relationship> addToBlacklist(@Field("blockedId") long friendId);

    /**
     * Uses the same blockedId form field as addToBlacklist, even though the Java parameter is
     * named friendId.
     */
    @FormUrlEncoded
    @POST("v1/user/blacklist/delete")
    Observable<Relationship> removeFromBlacklist(@Field("blockedId") long friendId);

    /**
     * Unlike the add and delete calls, this check sends the user as friendId rather than
     * blockedId, and it emits an Integer whose values are set by the server.
     */
    @FormUrlEncoded
    @POST("v1/user/blacklist/check")
    Observable<Integer> isInBlackList(@Field("friendId") long friendId);

    /**
     * Takes no parameters and types the response as Object, so no particular response shape is
     * expected here.
     */
    @POST("v1/auth/logout")
    Observable<Object> logout();
}
