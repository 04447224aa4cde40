/*
 * Builds the AccuseApi service through RetrofitManager on every call and hands the arguments
 * straight to getReasons or postAccuse. The two shortcut methods call fetchContent with a fixed
 * content type of 1 or 0.
 */
package app.report

import cn.com.cybetix.pick.app.report.Reason
import io.reactivex.Observable
import app.net.RetrofitManager

object ReportRepository {

    fun fetchReasons(type: Int): Observable<List<Reason>> {
        return RetrofitManager.buildService(AccuseApi::class.java).getReasons(type)
    }

    fun fetchContent(contentId: Long, contentType: Int): Observable<String> {
        return RetrofitManager.buildService(AccuseApi::class.java).postAccuse(contentId, contentType)
    }

    fun fetchContentWithTypeOne(contentId: Long): Observable<String> {
        return fetchContent(contentId, 1);
    }

    fun fetchContentWithDefaultType(contentId: Long): Observable<String> {
        return fetchContent(contentId, 0);
    }

}
