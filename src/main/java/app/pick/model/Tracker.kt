package app.pick.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.pick.model.callback.Marker
import app.tracker.pingback.SensorsDataTracker
import app.update.AppContext

/**
 * Current page name and referring page used to tag tracked events; also holds lifecycle callbacks.
 */
data class Tracker(
    var currentPageNameForTrack: String = "",
    var viewFromForTrack: String = "",
) : Parcelable {

    enum class LifecycleEvent {
        OnCreate,
        OnResume,
        OnPause,
        OnDestroy
    }

    private val pingbackService: SensorsDataTracker? by lazy {
        AppContext.resolve(SensorsDataTracker::class.java)
    }

    private val marker: Marker? by lazy {
        AppContext.resolve(Marker::class.java)
    }

    private val trackCallBack: HashMap<LifecycleEvent, ArrayList<() -> Unit>> by lazy {
        HashMap()
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    internal fun getPingback(): SensorsDataTracker? {
        return pingbackService
    }

    val pingback: SensorsDataTracker?
        get() = pingbackService

    var currentPageName: String
        get() = currentPageNameForTrack
        set(value) {
            currentPageNameForTrack = value
        }

    // Joins the child page name onto the current page name with "$$"
    fun appendSubPage(child: String?): Tracker {
        var sub: String? = null
        sub = if (TextUtils.isEmpty(currentPageNameForTrack)) {
            child
        } else {
            if (TextUtils.isEmpty(child)) {
                currentPageNameForTrack
            } else {
                "$currentPageNameForTrack\$\$$child"
            }
        }
        return copy(sub ?: "")
    }

    fun sendEvent(eventName: String, param: Map<String, Any?>?) {
        pingbackService?.track(eventName, param)
    }

// from page can be with appended sub page
    fun trackEvent(event: String, fromSub: Boolean, params: Map<String, Any?>?) {
        val eventParams = HashMap<String, Any?>()
        if (fromSub) {
            eventParams["viewFrom"] = if (TextUtils.isEmpty(viewFromForTrack)) {
                currentPageNameForTrack
            } else {
                "$viewFromForTrack\$\$$currentPageNameForTrack"
            }
        } else {
            eventParams["viewFrom"] = viewFromForTrack
        }
        params?.let { eventParams.putAll(it) }
        pingbackService?.track(event, eventParams)
    }

    fun dispatchLifecycle(on: LifecycleEvent) {
        trackCallBack[on]?.forEach {
            it.invoke()
        }
    }

    companion object CREATOR : Parcelable.Creator<Tracker> {
        override fun createFromParcel(parcel: Parcel): Tracker {
            return Tracker(parcel)
        }

        override fun newArray(size: Int): Array<Tracker?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currentPageNameForTrack)
        parcel.writeString(viewFromForTrack)
    }
}
