package app.util2

import app.net.ErrorHandler
import io.reactivex.functions.Consumer

/**
 * errorConsumer forwards every error to ErrorHandler.handleError.
 */
object ErrorConsumerHolder {

    /** The object itself, for callers that reach it as `ErrorConsumerHolder.instance`. */
    @JvmField
    val instance: ErrorConsumerHolder = this
    private val ignoreError = { o: Any -> }

    /**
     * 用于处理无关重要的错误
     */
    val errorConsumer: Consumer<Throwable> = Consumer { e -> ErrorHandler.handleError(e) }
}
