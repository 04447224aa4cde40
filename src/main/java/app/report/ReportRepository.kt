package app.report

import cn.com.cybetix.pick.app.report.Reason
import i.c.j
import app.net.RetrofitManager

object ReportRepository {

    /**
     * Each call builds the AccuseApi service through RetrofitManager before issuing the request.
     */
    fun fetchReasons(type: Int): j<List<Reason>> {
        return RetrofitManager.createService(AccuseApi::class.java).getReasons(type)
    }

    fun fetchContent(contentId: Long, contentType: Int): j<String> {
        return RetrofitManager.createService(AccuseApi::class.java).postAccuse(contentId, contentType)
    }

    /**
     * Shorthand that fixes contentType to 1.
     */
    fun fetchContentWithTypeOne(contentId: Long): j<String> {
        return fetchContent(contentId, 1);
    }

    /**
     * Shorthand that fixes contentType to 0.
     */
    fun fetchContentWithDefaultType(contentId: Long): j<String> {
        return fetchContent(contentId, 0);
    }

}
