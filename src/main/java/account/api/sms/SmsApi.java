package account.api.sms;

import cn.com.cybetix.pick.app.account.api.sms.SMSResponse;

import i.c.j_2;

import p.y.b;
import p.y.d_2;
import p.y.m_2;

/**
 * Requests an SMS code for a mobile number. The int smsCodeType is passed through unchanged.
 */
public interface SmsApi {

    //Send sms code.
    @d_2
    @m_2("v1/auth/mobile/send_sms_code")
    j_2<SMSResponse> sendSmsCode(@b("mobile") String mobile,
            @b("smsCodeType") int type);
}
