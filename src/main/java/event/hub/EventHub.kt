/*
 * App-wide event bus built on a single PublishSubject, so a posted event reaches only observers
 * subscribed at that moment. Callers keep their disposables in subscribers, keyed by owner.
 * unregister clears that owner's entry and removes it.
 */
package event.hub

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

object EventHub {

    val subscribers = mutableMapOf<Any, CompositeDisposable>()
    val subject: PublishSubject<Any> = PublishSubject.create<Any>()

    /** [subject] under the names some callers use. */
    val bus: PublishSubject<Any> get() = subject

    /** [subscribers] under the names some callers use. */
    val subscriptions: MutableMap<Any, CompositeDisposable> get() = subscribers
    val disposableMap: MutableMap<Any, CompositeDisposable> get() = subscribers

    fun post(event: Any) {
        subject.onNext(event)
    }

    /**
     * 取消这个对象的所有事件注册.
     * @return 返回目前还在监听中的注册.
     */
    fun unregister(subscriber: Any): Map<Any, CompositeDisposable> {
        val subscription = subscribers[subscriber]
        subscription?.clear()
        subscribers.remove(subscriber)
        // Returns the live map itself, not a copy.
        return subscribers
    }
}
