package app.api;

import cn.com.cybetix.pick.sys.model.FeedbackResponse;

import i.c.j_2;

import p.y.b;
import p.y.d_2;
import p.y.m_2;

/**
 * 反馈接口
 * <p>
 */
public interface FeedbackApi {

    /**
     * Returns j_2, which RetrofitManager.buildService casts every service method result to.
     */
    @m_2(value = "v1/gener/feedback")
    @d_2
    j_2<FeedbackResponse> submitFeedback(@b(value = "content") String content, @b(value = "contact") String contact);

}
