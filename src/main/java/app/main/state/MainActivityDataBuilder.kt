package app.main.state

import cn.com.cybetix.pick.app.main.profile.MainActivityData

/**
 * Collects what the main screen is opened for and makes the [MainActivityData]. Values not set
 * keep MainActivityData's defaults.
 */
class MainActivityDataBuilder {

    private var which = -1
    private var notificationType = -1
    private var routeAction: String? = null

    /** Which content the main screen shows. */
    fun setKind(kind: Int): MainActivityDataBuilder {
        which = kind
        return this
    }

    /** The type of the notification that opens the screen; null keeps the default. */
    fun setPosition(type: Int?): MainActivityDataBuilder {
        notificationType = type ?: -1
        return this
    }

    /** The route the screen follows once open. */
    fun setTitle(action: String?): MainActivityDataBuilder {
        routeAction = action
        return this
    }

    fun build(): MainActivityData {
        return MainActivityData(which = which, trackNotificationType = notificationType, routeAction = routeAction)
    }
}
