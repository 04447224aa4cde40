/*
 * Another () -> Unit singleton whose invoke returns without any effect.
 */
package app.ui.action

object NoOpActionTwo : () -> Unit {
    override fun invoke() {

    }

}
