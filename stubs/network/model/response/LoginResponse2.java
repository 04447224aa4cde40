// Stand-in for network.model.response.LoginResponse2 (Aliyun little-video demo network module, served by no registry): the guest login answer.
package network.model.response;

import network.model.UserInfo2;

public class LoginResponse2 {
    public UserInfo2 userInfo;
}
