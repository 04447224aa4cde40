package app.util2

import app.net.ErrorHandler
import io.reactivex.functions.Consumer

/**
 * errorConsumer forwards every error to ErrorHandler.handleError.
 */
object ErrorConsumerHolder {
    private val ignoreError = { o: Any -> }

    /**
     * 用于处理无关重要的错误
     */
    val errorConsumer: Consumer<Throwable> = Consumer { e -> ErrorHandler.handleError(e) }
}
