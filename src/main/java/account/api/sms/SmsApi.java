/*
 * Posts a mobile number and an integer smsCodeType as form fields to request an SMS code, and
 * emits the SMSResponse.
 */
package account.api.sms;

import cn.com.cybetix.pick.app.account.api.sms.SMSResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SmsApi {

    //Send sms code.
    @FormUrlEncoded
    @POST("v1/auth/mobile/send_sms_code")
    Observable<SMSResponse> sendSmsCode(@Field("mobile") String mobile,
            @Field("smsCodeType") int type);
}
