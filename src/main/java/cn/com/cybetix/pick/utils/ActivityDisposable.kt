/*
 * Collects Rx disposables for one activity and disposes them all when that activity is destroyed.
 * The constructor registers the object as a lifecycle observer of the activity. Every container
 * call forwards to a CompositeDisposable until ON_DESTROY disposes it and drops it.
 */
package cn.com.cybetix.pick.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

class ActivityDisposable(activity: AppCompatActivity) : Disposable, DisposableContainer, LifecycleObserver {
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun dispose() {
        compositeDisposable?.dispose()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable?.isDisposed ?: true
    }

    override fun remove(d: Disposable): Boolean {
        return compositeDisposable?.remove(d) ?: true
    }

    override fun add(d: Disposable): Boolean {
        // With no container left, a late subscription is disposed at once rather than held.
        return compositeDisposable?.add(d) ?: run {
            d.dispose()
            false
        }
    }

    override fun delete(d: Disposable): Boolean {
        return compositeDisposable?.delete(d) ?: true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
    }

    /**
     * After destroy the container is dropped, so isDisposed reports true, remove and delete return
     * true, and add disposes the given disposable and returns false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        dispose()
        compositeDisposable = null
    }
}
