/*
 * An RxJava error callback that discards every Throwable it receives, with a shared static
 * instance for reuse.
 */
package app.error.consumer;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer<T> implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer<>();

    // Errors are deliberately ignored.
    @Override
    public final void accept(Throwable throwable) {
    }

    public ErrorConsumer() {
    }
}
