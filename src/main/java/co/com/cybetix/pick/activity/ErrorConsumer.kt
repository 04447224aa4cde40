/*
 * Receives RxJava stream errors and discards them without any action.
 */
package co.com.cybetix.pick.activity

import io.reactivex.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
