package app.upgrade;

import cn.com.cybetix.pick.app.upgrade.UpgradeResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpgradeService {

    /**
     * Asks whether a version newer than the given one is out.
     */
    @GET("v1/gener/upgrade/check")
    Observable<UpgradeResponse> checkVersion(@Query("version") String version);
}
