/*
 * Retrofit API for reports on content: a GET fetches the reasons for an accusation type, and a
 * POST on the same path submits a report.
 */
package app.report;

import cn.com.cybetix.pick.app.report.Reason;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccuseApi {
    @GET("v1/gener/accuse")
    Observable<List<Reason>> getReasons(
            @Query("accusation_type") int scene
    );

    /**
     * The two fields are sent as a form-encoded body, and the reply is read as a plain string.
     */
    @FormUrlEncoded
    @POST("v1/gener/accuse")
    Observable<String> postAccuse(
            @Field("contentId") Long contentId,
            @Field("contentType") int contentType
    );
}
