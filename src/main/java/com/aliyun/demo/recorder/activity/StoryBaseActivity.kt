/*
 * Base activity that owns a lazily created disposable bag. It finishes itself whenever a
 * StoryEvent is posted on the default EventBus. It registers with the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.aliyun.demo.recorder.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import story.event.StoryEvent

open class StoryBaseActivity : AppCompatActivity() {

    private val lazyDisposableBag = lazy { CompositeDisposable() }
    val disposableBag by lazyDisposableBag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Checking isInitialized avoids creating the bag just to dispose it.
        if (lazyDisposableBag.isInitialized()) {
            disposableBag.dispose()
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun quitStory(event: StoryEvent) {
        finish()
    }
}
