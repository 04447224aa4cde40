package account.api;

import cn.com.cybetix.pick.app.account.entity.BPOIInfoResponse;

import i.c.j_2;

import p.y.e_2;
import p.y.r_2;

import app.net.JsonBodyMarker;

/**
 * Unlike the relative paths in UserApi, this endpoint is given as a full URL on its own host.
 */
public interface GeoPoiApi {

    @JsonBodyMarker
    @e_2("https://api.location-host.example/cluster/location/v1/geo")
    j_2<BPOIInfoResponse> getNearbyPois(@r_2("lat") Double latitude,
                           @r_2("lng") Double longitude,
                           @r_2("city_info") String cityInfo,
                           @r_2("chn") int chn,
                           @r_2("next_page") int nextPage);

}
