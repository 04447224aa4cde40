package app.api;

import cn.com.cybetix.pick.sys.model.FeedbackResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 反馈接口
 * <p>
 */
public interface FeedbackApi {

    /**
     * Returns Observable, which RetrofitManager.buildService casts every service method result to.
     */
    @POST(value = "v1/gener/feedback")
    @FormUrlEncoded
    Observable<FeedbackResponse> submitFeedback(@Field(value = "content") String content, @Field(value = "contact") String contact);

}
