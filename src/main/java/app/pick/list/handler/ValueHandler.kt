/*
 * Adapts a Kotlin function to an RxJava Consumer, passing it every value received.
 */
package app.pick.list.handler

import io.reactivex.functions.Consumer

class ValueHandler<T>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        action(t)
    }
}
