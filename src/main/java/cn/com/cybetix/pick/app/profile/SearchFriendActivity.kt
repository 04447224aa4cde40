/*
 * Looks up a user by the numeric id typed into the search field and opens their profile when the
 * result row is tapped. Pressing Enter parses the field and pushes the id into querySubject. That
 * stream debounces, drops ids below 1, records the accepted id in userId and calls searchUser.
 * searchUser stores the loaded UserInfo and fills the avatar and text views. The row's click
 * handler opens the profile only when the stored result belongs to the latest accepted id.
 */
package cn.com.cybetix.pick.app.profile

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.profile.api.UserProfileRepository
import app.net.ErrorHandler
import app.util2.ToastUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.base.BaseActivity
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class SearchFriendActivity : BaseActivity() {
    override val layoutId: Int? get() = R.layout.activity_search_friend

    /**
     * Last user loaded by searchUser; it is cleared if the query stream fails.
     */
    private var userInfo: UserInfo? = null
    /**
     * Latest id that passed the filter; it is set before the search for it starts.
     */
    private var userId: Long? = null
    private var querySubject: PublishSubject<Long>? = null
    private var searchDisposable: Disposable? = null

    override fun initViews() {
        querySubject = PublishSubject.create()
        // Debounce keeps only the last id of a burst: pressing Enter on 12 and then on 123 within
        // 400 ms searches only 123. Ids of 0 or less are dropped without changing userId.
        querySubject?.debounce(400, TimeUnit.MILLISECONDS)
                ?.filter(Predicate {
                    if (it >= 1) {
                        userId = it
                        true
                    } else {
                        false
                    }
                })
                ?.subscribe(
                    Consumer {
                        searchUser(it)
                    },
                    Consumer {
                        userInfo = null
                        ErrorHandler.handleError(it)
                    }
                )?.let {
                    disposableBag?.add(it)
                }

        findViewById<LinearLayout>(R.id.ll_user_info)?.setOnClickListener {
            ToastUtils.showMessage("已点击")
            // While a new search is pending, userInfo still holds the previous user, so the id
            // check keeps that stale user from being opened.
            if (userInfo != null && userInfo?.userId == userId) {
                Observable.just("")
                        .delay(0, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // The -1 fallback makes launch do nothing, since launch only starts
                            // for ids above 0.
                            UserProfileActivity.launch(activity, userInfo?.userId ?: -1, tracker)
                        }, EmptyErrorConsumer)
                        .let {
                            disposableBag?.add(it)
                        }
            }
        }

        findViewById<EditText>(R.id.et_search_user)?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        // Only key-down is acted on and consumed; key-up for Enter returns false.
                        // Text that is not a whole number is ignored, but the key is still
                        // consumed.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            val userIdLong = findViewById<EditText>(R.id.et_search_user)?.text.toString().toLongOrNull()
                            if (userIdLong != null) {
                                querySubject?.onNext(userIdLong)
                            }
                            return true
                        }
                        return false
                    }
                    else -> return false
                }
            }

        })
    }

    private fun searchUser(userId: Long) {
        // Disposing the previous request first means a slower, earlier lookup cannot overwrite a
        // newer result.
        searchDisposable?.dispose()
        searchDisposable = UserProfileRepository.loadUserInfo(userId)
                .subscribe(
                        Consumer {
                            this@SearchFriendActivity.userInfo = it
                            Glide.with(activity)
                                    .load(it.getDetailAvatar()?.photoUrl ?: it.avatar)
                                    .into(findViewById<ImageView>(R.id.iv_user_id)!!)
                            findViewById<TextView>(R.id.tv_user_info)?.text = it.toString()
                        },
                        LogErrorConsumer
                )

        searchDisposable?.let {
            disposableBag?.add(it)
        }
    }

    /**
     * Swallows any error without reporting it.
     */
    object EmptyErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) = Unit
    }

    /**
     * Passes errors on to ErrorHandler.
     */
    object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler.handleError(t)
        }
    }
}
