/*
 * A () -> Unit singleton whose invoke does nothing when called.
 */
package app.ui.action

object NoOpActionOne : () -> Unit {
    override fun invoke() {

    }

}
