package app.share;

import cn.com.cybetix.pick.app.share.ShareInfo;

import i.c.j_2;

import java.util.List;

import p.y.e_2;
import p.y.r_2;

public interface ShareApi {

    /**
     * 获得排行榜分享的信息
     *
     * @return ShareInfo 分享信息
     */
    @e_2("v1/gener/share/ranklist")
    j_2<ShareInfo> getRankList(@r_2("activityId") long activityId);

    /**
     * 获得分享pick的信息
     *
     * @param pickId    pickId
     * @param shareType shareType
     * @return ShareInfo
     */
    @e_2("v1/gener/share/pick")
    j_2<ShareInfo> getPickShare(@r_2("pickId") long pickId, @r_2("shareType") int shareType);

    /**
     * 获得主活动分享的信息
     *
     * @param activityId activity
     * @param pickIds    list of pick ids
     * @return 分享信息
     */
    @e_2("v1/gener/share/activity")
    j_2<ShareInfo> getActivityShare(@r_2("activityId") long activityId, @r_2("pickIds") List<Long> pickIds);
}
