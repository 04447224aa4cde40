/*
 * Top-level wrappers that each build the ShareApi service through RetrofitManager and return one
 * share request as an Observable of ShareInfo.
 */
package app.share

import app.net.RetrofitManager
import cn.com.cybetix.pick.app.share.ShareInfo
import io.reactivex.Observable

/**
 * getShareInfo and getShareInfoTop differ only in the second getPickShare argument, 0 versus 10.
 */
fun getShareInfo(pickId: Long): Observable<ShareInfo> {
    return RetrofitManager.buildService(ShareApi::class.java)
            .getPickShare(pickId, 0)
}

fun getShareInfoTop(pickId: Long): Observable<ShareInfo> {
    return RetrofitManager.buildService(ShareApi::class.java)
            .getPickShare(pickId, 10)
}

fun getShareInfoAll(pickId: Long): Observable<ShareInfo> {
    return RetrofitManager.buildService(ShareApi::class.java)
            .getRankList(pickId)
}

fun getShareInfosByPicks(pickId: Long, pickIds: MutableList<Long>): Observable<ShareInfo> {
    return RetrofitManager.buildService(ShareApi::class.java)
            .getActivityShare(pickId, pickIds)
}
