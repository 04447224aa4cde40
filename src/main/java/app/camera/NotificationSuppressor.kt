package app.camera

/**
 * While active, custom notifications that arrive with the app in the foreground are not shown
 * (NimSessionManager checks it before dispatching them). It starts inactive.
 */
class NotificationSuppressor private constructor() {

    private var active = false

    fun isActive(): Boolean = active

    companion object {
        val instance = NotificationSuppressor()
    }
}
