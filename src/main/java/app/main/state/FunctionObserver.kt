/*
 * Adapts a Kotlin function to an RxJava Consumer of nullable Bundles, discarding the function's
 * result.
 */
package app.main.state

import android.os.Bundle
import io.reactivex.functions.Consumer

internal class FunctionObserver(private val function: (Bundle?) -> Any) : Consumer<Bundle?> {

    override fun accept(v: Bundle?) {
        function.invoke(v)
    }
}
