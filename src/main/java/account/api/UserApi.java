package account.api;

import cn.com.cybetix.pick.app.account.api.LoginResponse;
import cn.com.cybetix.pick.app.account.api.VerifyRegisterCodeResponse;
import cn.com.cybetix.pick.app.account.entity.Relationship;
import cn.com.cybetix.pick.app.account.entity.Token;
import cn.com.cybetix.pick.app.account.entity.UserBindApp;
import cn.com.cybetix.pick.app.account.entity.UserInfo;

import i.c.j_2;

import java.util.HashMap;
import java.util.List;

import p.y.b;
import p.y.c_2;
import p.y.d_2;
import p.y.e_2;
import p.y.m_2;
import p.y.q_2;
import p.y.r_2;

/**
 * Account, friend and blacklist endpoints. Paths here are relative, and each call returns a j_2
 * typed with its response.
 */
public interface UserApi {

    //Get third part authorize status.
    @e_2("v1/user/third_part_auth_status")
    j_2<List<UserBindApp>> getThirdPartAuthStatus();

    //Get my black list.
    @m_2("v1/user/blacklist/users")
    j_2<List<UserInfo>> getBlacklistUsers( @r_2("start") int page );

    //Get User Profile
    @e_2("v1/user/profile/{id}")
    j_2<UserInfo> getUserProfile(@q_2("id") long id);

    //Update User Profile
    @d_2
    @m_2("v1/user/profile")
    j_2<UserInfo> updateUserProfile(@b("userDetail") String jsonStr);

    //Refresh access token
    @d_2
    @m_2("v1/auth/refreshAccessToken")
    j_2<Token> refreshAccessToken(@b("refreshToken") String refreshToken, @b(
            "accessToken") String accessToken);

    //Register
    @d_2
    @m_2("v1/auth/mobile/sms_reg")
    j_2<VerifyRegisterCodeResponse> registerBySms(@b("mobile") String mobile, @b(
            "code") String code, @b("invitation_code") String invitationCode);

    //Login
    @d_2
    @m_2("v1/auth/mobile/sms_login")
    j_2<LoginResponse> loginBySms(@b("mobile") String mobile, @b("code")
            String code, @b("openId") String openId,
                                         @b( "thirdPartType" ) int thirdPartType,
                                         @b( "thirdPartBindToken" ) String thirdPartBindToken,
                                         @b( "wifiSsid" ) String wifiSsid);

    //Login
    @d_2
    @m_2("v1/auth/login_by_third_part")
    j_2<LoginResponse> loginByThirdPart( @b("code") String code, @b( "openid" ) String userId,
                                                @b( "qqAccessToken" ) String auth_code,
                                                @b( "expireTime" ) Long auth_expires,
                                                @b( "thirdPartType" ) int thirdPartType);

    //Bind third part authorize.
    @d_2
    @m_2("v1/user/bind_third_part_auth")
    j_2<List<UserBindApp>> bindThirdPartAuth( @b("code") String code, @b( "openid" ) String userId,
                                                     @b( "qqAccessToken" ) String auth_code,
                                                     @b( "expireTime" ) Long auth_expires,
                                                     @b( "thirdPartType" ) int thirdPartType,
                                                     @b( "wifiSsid" ) String wifiSsid );

    /**
     * Fields come from a map instead of named parameters, so the key names sent are whatever the
     * caller puts in it. Nothing in this declaration fixes or checks them.
     */
    @d_2
    @m_2("v1/auth/mobile/create_user")
    j_2<LoginResponse> createUser(@c_2 HashMap<String, String> keyValues);

    //Unbind third part authorize.
    @d_2
    @m_2("v1/user/unbind_third_part_auth")
    j_2<Boolean> unbindThirdPartAuth( @b( "thirdPartType" ) int thirdPartType );

    //Delete a friend
    @d_2
    @m_2("v1/user/friend/del")
    j_2<Relationship> deleteFriend(@b("friendId") long friendId);

    //sending mobile code
    @d_2
    @m_2("v1/user/mobile/send_code")
    j_2<String> sendMobileCode(@b("mobile") String mobile);

    //Apply for a friend
    @d_2
    @m_2("v1/user/friend/apply")
    j_2<Relationship> applyFriend(@b("friendId") long friendId);

    //Add a friend
    @d_2
    @m_2("v1/user/friend/add")
    j_2<Relationship> addFriend(@b("friendId") long friendId);

    //Add a friend to blacklist
    @d_2
    @m_2("v1/user/blacklist/add")
    j_2<Relationship> addToBlacklist(@b("blockedId") long friendId);

    /**
     * The id goes under the key "blockedId", the same key addToBlacklist uses, even though the
     * parameter is named friendId.
     */
    @d_2
    @m_2("v1/user/blacklist/delete")
    j_2<Relationship> removeFromBlacklist(@b("blockedId") long friendId);

    /**
     * This call sends the id as "friendId", not the "blockedId" key that add and remove use. The
     * answer is an Integer, not a Boolean like unbindThirdPartAuth, so callers have to interpret
     * the number.
     */
    @d_2
    @m_2("v1/user/blacklist/check")
    j_2<Integer> isInBlackList(@b("friendId") long friendId);

    /**
     * Takes no parameters, and the response is typed only as Object, so callers get no structured
     * result.
     */
    @m_2("v1/auth/logout")
    j_2<Object> logout();
}
