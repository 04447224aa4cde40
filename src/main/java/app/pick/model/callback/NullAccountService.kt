/*
 * Implements Marker with no members of its own, plus an empty companion.
 */
package app.pick.model.callback

class NullAccountService : Marker {
    companion object
}
