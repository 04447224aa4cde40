/*
 * Declares the Retrofit endpoints for pick lists, activity details and pick actions, each
 * returning an RxJava Observable of the parsed body. Reads send GET query parameters. Publishing,
 * selecting and deleting post form fields, while changing a pick is a GET. The three paged lists
 * share the AllResponse<List<PickRecommendResponse>> shape, which PickRepository.buildListItems
 * turns into adapter rows.
 */
package app.pick.list.data

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickExtraInfo
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.PickRecommendResponse
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.publish.entity.PublishPickResponse
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.base.entity.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PickApi {
    /**
     * pageSize defaults to 20 when Kotlin callers omit it, as PickRepository does for all three
     * paged lists.
     */
    @GET("v1/activity/recommend")
    fun getRecommendPickList(@Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<AllResponse<List<PickRecommendResponse>>>

    @GET("v1/activity/activityDetail")
    fun getActivityDetail(@Query("activityId") activityId: Long): Observable<ActivityInfoWithPicks>

    @FormUrlEncoded
    @POST("v1/pick/post/pick")
    fun publishPick(@Field("activityId") activityId: Long,
                    @Field("contentType") contentType: Int,
                    @Field("mediaType") mediaType: Int,
                    @Field("contentUrl") contentUrl: String,
                    @Field("duration") duration: Long?
    ): Observable<PublishPickResponse>

    /**
     * Sends the chosen pick and the other pick of the pair; PickRepository sends 0 for either id
     * when its PickInfo is null.
     */
    @FormUrlEncoded
    @POST("v1/activity/selectPick")
    fun selectPick(@Field("selectedPickId") pickId: Long, @Field("unSelectedPickId") anotherPickId: Long): Observable<BaseResponse<PickInfo, PickExtraInfo>>

    @GET("v1/activity/cluster")
    fun getClusterPickList(@Query("clusterId") clusterId: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<AllResponse<List<PickRecommendResponse>>>

    @FormUrlEncoded
    @POST("v1/pick/delete/pick")
    fun deletePick(@Field("pickId") pickId: Long): Observable<Int>

    @GET("v1/activity/getSubActivity")
    fun getSubActivity(@Query("groupActivityId") groupActivityId: Long, @Query("subActivityId") subActivityId: Long): Observable<ActivityInfoWithPicks>

    @GET("v1/activity/res_by_data_id")
    fun getAggregationPickList(@Query("pageDataId") pageDataId: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20): Observable<AllResponse<List<PickRecommendResponse>>>

    @GET("v1/activity/activityWithPick")
    fun getActivityWithPick(@Query("pickId") pickId: Long): Observable<ProfilePickInfo>

    /**
     * Same response type as selectPick but sent as a GET; PickRepository passes its two picks here
     * in the reverse order from selectPick.
     */
    @GET("v1/activity/changePick")
    fun changePick(@Query("pickId") pickId: Long, @Query("anotherPickId") anotherPickId: Long): Observable<BaseResponse<PickInfo, PickExtraInfo>>
}
