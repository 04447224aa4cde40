/*
 * Turns an integer result into a Boolean that is true only when the value is 1.
 */
package app.profile.api

import io.reactivex.functions.Function

object BlackListResultMapper : Function<Int, Boolean> {

    override fun apply(it: Int): Boolean = it == 1
}
