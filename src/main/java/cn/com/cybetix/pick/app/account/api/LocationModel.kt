/*
 * Gets one location fix from the AMap client and turns it into a city list and the first page of
 * nearby points of interest for a ResultCallback. The object registers itself as a lifecycle
 * observer. ON_CREATE builds the client, ON_STOP stops it, and ON_DESTROY cancels pending requests
 * and destroys the client. A fix goes from the listener into lastLocation and a CityInfo, then
 * through fetchPoiInfo to the callback.
 */
package cn.com.cybetix.pick.app.account.api

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cn.com.cybetix.pick.app.account.city.entity.CityInfo
import cn.com.cybetix.pick.app.account.entity.BPOIInfoResponse
import cn.com.cybetix.pick.app.account.entity.POIInfo
import account.api.GeoPoiApi
import app.encode.GsonProvider
import app.net.ApiException
import app.net.RetrofitManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class LocationModel(private val activity: FragmentActivity, private val callback: ResultCallback?) : LifecycleObserver {

    /**
     * This stays null until ON_CREATE, so startLocation and stopLocation do nothing if called
     * earlier.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * This is latitude first, then longitude. It is written on a successful fix just before
     * fetchPoiInfo reads it, so the request carries that fix's coordinates.
     */
    private var lastLocation: Pair<Double, Double>? = null
    private var disposables: CompositeDisposable? = CompositeDisposable()

    init {
        activity.lifecycle.addObserver(this)
    }

    fun startLocation() {
        locationClient?.startLocation()
    }

    fun stopLocation() {
        locationClient?.stopLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        locationClient = AMapLocationClient(activity).apply {
            setLocationOption(AMapLocationClientOption().apply {
                // The client is set for a single fix, so each startLocation call leads to at most
                // one listener call and one POI request.
                setOnceLocation(true)
                setOnceLocationLatest(true)
                setMockEnable(true)
            })
            setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    // With no callback set, the fix is dropped: lastLocation is not updated and no
                    // request is made.
                    getCallback()?.let { listener ->
                        if (location!!.errorCode == 0) {
                            val latitude = location.latitude
                            val longitude = location.longitude

                            lastLocation = Pair(latitude, longitude)
                            val info = CityInfo.fromLocation(location)
                            onCityInfo(info)
                            // Page 0 is requested. An ApiException from fetchPoiInfo, or any
                            // network error, reaches the error lambda and becomes onFailure.
                            fetchPoiInfo(info, 0)
                                .subscribe({ data ->
                                    // type 1 yields a single entry, otherwise a city entry and a country entry
                                    val cities = if (info.type == 1) {
                                        ArrayList<CityItem>(1).apply {
                                            add(CityItem(info.city, info.province, 2, info))
                                        }
                                    } else {
                                            // For any type other than 1, the list comes from the
                                            // response's cityInfo: a city item (type 4) and then a
                                            // country item (type 3). If cityInfo is null, onResult
                                            // still runs with an empty list.
                                            ArrayList<CityItem>(2).apply {
                                                val cityInfo = data.cityInfo
                                                if (cityInfo != null) {
                                                    add(CityItem(cityInfo.city, cityInfo.country, 4, cityInfo))
                                                    add(CityItem(cityInfo.country, cityInfo.country, 3, cityInfo))
                                                }
                                            }
                                        }
                                    listener.onResult(cities, data.data, data.nextPage)
                                } , {
                                    listener.onFailure()
                                })?.let {
                                    disposables?.add(it)
                                }
                        } else {
                            listener.onFailure()
                        }
                    }
                }
            })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // Disposing first stops delivery of in-flight POI results. A disposed CompositeDisposable
        // also disposes anything added to it later.
        disposables?.dispose()
        locationClient?.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        // A pending fix is abandoned when the activity stops, so startLocation has to be called
        // again afterwards.
        stopLocation()
    }

    fun getCallback(): LocationModel.ResultCallback? {
        return this.callback
    }

    /**
     * The CityInfo is sent as Gson JSON together with the stored coordinates, which are passed as
     * null if no fix has been stored yet.
     */
    private fun fetchPoiInfo(cityInfo: CityInfo, page: Int): Observable<BPOIInfoResponse> {
        return RetrofitManager.buildService(GeoPoiApi::class.java)
                .getNearbyPois(lastLocation?.first, lastLocation?.second, GsonProvider.gson.toJson(cityInfo), cityInfo.type, page)
                .doOnNext { response ->
                    response.status?.let {
                        // A non-zero status code becomes an ApiException, which RxJava routes to
                        // onError. A response with no status passes through as success.
                        if (it.code != 0) {
                            throw ApiException(it.code, null, null)
                        }
                    }
                }
    }

    fun onCityInfo(cityInfo: CityInfo?) {
    }

    class CityItem(
        val name: String?,
        val region: String?,
        type: Int,
        val cityInfo: CityInfo?
    )

    interface ResultCallback {
        fun onResult(
            cities: List<CityItem>,
            poiData: List<POIInfo>?,
            nextPage: Int
        )

        fun onFailure()
    }

    companion object
}
