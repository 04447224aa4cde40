package app.report;

import cn.com.cybetix.pick.app.report.Reason;

import i.c.j_2;

import java.util.List;

import p.y.Field;
import p.y.FormUrlEncoded;
import p.y.GET;
import p.y.POST;
import p.y.Query;

public interface AccuseApi {
    @GET("v1/gener/accuse")
    j_2<List<Reason>> getReasons(
            @Query("accusation_type") int scene
    );

    /**
     * Same path as getReasons, told apart by POST; Retrofit omits a null contentId.
     */
    @FormUrlEncoded
    @POST("v1/gener/accuse")
    j_2<String> postAccuse(
            @Field("contentId") Long contentId,
            @Field("contentType") int contentType
    );
}
