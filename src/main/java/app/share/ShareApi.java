package app.share;

import cn.com.cybetix.pick.app.share.ShareInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShareApi {

    /**
     * 获得排行榜分享的信息
     *
     * @return ShareInfo 分享信息
     */
    @GET("v1/gener/share/ranklist")
    Observable<ShareInfo> getRankList(@Query("activityId") long activityId);

    /**
     * 获得分享pick的信息
     *
     * @param pickId    pickId
     * @param shareType shareType
     * @return ShareInfo
     */
    @GET("v1/gener/share/pick")
    Observable<ShareInfo> getPickShare(@Query("pickId") long pickId, @Query("shareType") int shareType);

    /**
     * 获得主活动分享的信息
     *
     * @param activityId activity
     * @param pickIds    list of pick ids
     * @return 分享信息
     */
    @GET("v1/gener/share/activity")
    Observable<ShareInfo> getActivityShare(@Query("activityId") long activityId, @Query("pickIds") List<Long> pickIds);
}
