/*
 * Declares one tracking call: an event name and optional parameter map.
 */
package app.tracker.pingback

interface EventTracker {
    fun track(event: String, params: Map<String, Any?>? = null)
}
