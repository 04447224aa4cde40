/*
 * Adapts a Kotlin function to an RxJava Consumer, discarding its result.
 */
package app.rx.consumer

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any?) -> Any) : Consumer<Any?> {

    override fun accept(v: Any?) {
        function.invoke(v)
    }
}
