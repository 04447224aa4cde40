/*
 * A Retrofit CallAdapter.Factory that hands adaptation to the next registered factory and appends
 * observeOn(scheduler) to the resulting Observable. The actual request and the Observable creation
 * stay with the delegate. Only the thread that receives results changes.
 */
package app.net.rx

import io.reactivex.Observable
import io.reactivex.Scheduler
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Wraps the next call adapter so that the adapted Observable is observed on the given scheduler.
 */
class RxSchedulerCallAdapterFactory private constructor(private val scheduler: Scheduler) : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(scheduler: Scheduler?): RxSchedulerCallAdapterFactory {
            // A null scheduler is rejected at creation time instead of failing later inside adapt.
            if (scheduler == null) throw NullPointerException("scheduler == null")
            return RxSchedulerCallAdapterFactory(scheduler)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>,
                      retrofit: Retrofit): CallAdapter<*, *> {
        // nextCallAdapter skips this factory and returns the adapter that follows it in Retrofit's
        // list. The cast means every adapted result is treated as an Observable.
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Observable<*>>

        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type {
                return delegate.responseType()
            }

            override fun adapt(call: Call<Any>): Any {
                // observeOn moves only the downstream emissions. The thread the request subscribes
                // on is still decided by the delegate.
                return delegate.adapt(call)
                    .observeOn(scheduler)
            }
        }
    }
}
