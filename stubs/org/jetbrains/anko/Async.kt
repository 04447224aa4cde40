// Stand-in for Anko 0.10 (org.jetbrains.anko): replaces doAsync, doAsyncResult, uiThread and AnkoAsyncContext.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Holds the receiver of doAsync weakly, so a task does not keep it alive. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object AnkoBackground {
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val mainHandler = Handler(Looper.getMainLooper())
}

private val logException: (Throwable) -> Unit = { Log.e("Anko", "doAsync task failed", it) }

/**
 * Runs [task] on a background thread. An exception goes to [exceptionHandler] (logged by default,
 * dropped when null).
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = logException,
                  task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoBackground.executor.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    })
}

/** Runs [task] on a background thread; the returned future gives its result (or its exception). */
fun <T, R> T.doAsyncResult(task: AnkoAsyncContext<T>.() -> R): Future<R> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoBackground.executor.submit(Callable { context.task() })
}

/**
 * Runs [f] with the receiver on the main thread. Returns false, running nothing, when the receiver
 * has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        AnkoBackground.mainHandler.post { f(ref) }
    }
    return true
}
