/*
 * Retrofit interface with a single GET that fetches nearby points of interest for a position,
 * using an absolute URL so the client's base URL is not applied.
 */
package account.api;

import cn.com.cybetix.pick.app.account.entity.BPOIInfoResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import app.net.JsonBodyMarker;

public interface GeoPoiApi {

    /**
     * The coordinates are boxed Doubles, so a null one makes Retrofit leave that query parameter
     * out, while chn and next_page are primitives and are always sent.
     */
    @JsonBodyMarker
    @GET("https://api.location-host.example/cluster/location/v1/geo")
    Observable<BPOIInfoResponse> getNearbyPois(@Query("lat") Double latitude,
                           @Query("lng") Double longitude,
                           @Query("city_info") String cityInfo,
                           @Query("chn") int chn,
                           @Query("next_page") int nextPage);

}
