/*
 * Shows a time-limited challenge card and keeps its hours-and-minutes countdown current. bind
 * reads the group info, or the activity info when there is none. It fills the banner and
 * description, stores endTimestamp, draws the countdown once, and then starts or stops a
 * ten-second timer. Each tick, and the timer's completion, calls refreshCountdown. That method
 * recomputes the remaining time from endTimestamp and the clock rather than counting down by
 * itself. The timer is held in timerDisposable and is disposed on unbind, on a rebind whose
 * countdown has ended, or when it is replaced.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.pick.model.Tracker
import app.util2.ActivityLogger
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.WrapperLimitTimeChallengeBean
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class TimeLimitChallengesViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {
    companion object {
        var TAG = "TimeLimitChallengesViewHolder"

        /**
         * Milliseconds per minute (60,000) and per hour (3,600,000). Both are Int, but the
         * countdown arithmetic that uses them is done in Long.
         */
        var MINUTE_MILLIS = 1000 * 60
        var HOUR_MILLIS = MINUTE_MILLIS * 60

        /**
         * 100 hours, or 360,000,000 ms; any countdown at or above it is shown as 99:59.
         */
        private var MAX_COUNTDOWN_MILLIS = HOUR_MILLIS * 100

        fun create(parent: ViewGroup, pageTracker: Tracker?): TimeLimitChallengesViewHolder {
            return TimeLimitChallengesViewHolder(WindowUtils.inflateLayout(R.layout.item_pick_time_limit_challenges, parent), pageTracker)
        }
    }

    /**
     * Ticker that refreshes the countdown; it is held so that a rebind or unbind can stop it.
     */
    private var timerDisposable: Disposable? = null
    /**
     * End of the countdown in epoch milliseconds; null is read as 0, which makes the countdown
     * show 00:00.
     */
    private var endTimestamp: Long? = null
    /**
     * Looked up once when the holder is built and reused on every refresh.
     */
    private var minutesView: TextView? = itemView.findViewById(R.id.tv_time_minutes)
    private var hoursView: TextView? = itemView.findViewById(R.id.tv_time_hours)
    private var descView: TextView? = itemView.findViewById(R.id.tv_desc)

    override fun onBind() {
        super.onBind()
        ActivityLogger.instance.logError(TAG, "绑定")
    }

    override fun onUnbind() {
        super.onUnbind()
        ActivityLogger.instance.logError(TAG, "解绑")
        // Stops the ticker so that an unbound holder no longer writes to its views.
        timerDisposable?.dispose()
    }

    /**
     * Splits the remaining time into hours and minutes, each padded to two digits, and drops the
     * seconds. For 3,723,000 ms, hours is 1 and minutes is 123,000 / 60,000 = 2, so it shows
     * 01:02.
     */
    private fun refreshCountdown() {
        ActivityLogger.instance.logError(TAG, "刷新时间")
        val currentTimestamp = System.currentTimeMillis()
        val countdown = (endTimestamp ?: 0) - currentTimestamp
        if (countdown > 0) {
            // Display is capped at 99:59
            if (countdown >= MAX_COUNTDOWN_MILLIS) {
                hoursView?.text = "99"
                minutesView?.text = "59"
                return
            }

            val hours = countdown / HOUR_MILLIS
            val minutes = countdown % HOUR_MILLIS / MINUTE_MILLIS
            if (hours >= 10) {
                hoursView?.text = hours.toString()
            } else {
                hoursView?.text = "0$hours"
            }

            if (minutes >= 10) {
                minutesView?.text = minutes.toString()
            } else {
                minutesView?.text = "0$minutes"
            }
        } else {
            hoursView?.text = "00"
            minutesView?.text = "00"
        }
    }

    /**
     * The lint suppression covers the concatenated description text.
     */
    @SuppressLint("SetTextI18n")
    fun bind(wrapperBean: WrapperLimitTimeChallengeBean?) {
        val activityWithPicks = wrapperBean?.activityWithPicks
        // The group's info wins; the activity's info is used only when the group info is null.
        val groupInfo = activityWithPicks?.groupInfo ?: activityWithPicks?.activityInfo

        itemView.findViewById<ImageView>(R.id.iv_time_bound)?.let {
            Glide.with(itemView).load(groupInfo?.headerBg).into(it)
        }

        // Start and end times default to 00:00 when missing; the second line shows the
        // participator count.
        itemView.findViewById<TextView>(R.id.tv_desc)?.text = "${groupInfo?.startTime ?: "00:00"}-${groupInfo?.endTime ?: "00:00"}\n" +
                "已有 ${groupInfo?.participatorCount} 人参与"

        ActivityLogger.instance.logError(TAG, "刷新数据")
        endTimestamp = groupInfo?.endTimestamp
        // Updates the text at once, including when the countdown has ended and no timer is
        // started.
        refreshCountdown()
        val currentTimestamp = System.currentTimeMillis()
        val countdown = (endTimestamp ?: 0) - currentTimestamp
        // Same check as in refreshCountdown, done again so the timer starts only while time
        // remains.
        if (countdown > 0) {
            startCountdown(countdown)
        } else {
            // A recycled holder whose new item has ended must not keep ticking on behalf of the
            // old one.
            timerDisposable?.dispose()
        }
    }

    private fun startCountdown(countdown: Long) {
        // A live timer is replaced, so its tick count follows the new countdown. Each tick reads
        // endTimestamp, so it always shows the latest bound value. Ticks are countdown / 10000:
        // 65,000 ms gives 6 ticks at 0–50 s, and under 10 s gives none.
        timerDisposable?.dispose()
        // Ticks arrive on a background scheduler, so observeOn moves them to the main thread
        // before the views are touched. doOnComplete refreshes once more after the last tick. When
        // the item context is a BaseActivity, the disposable is also added to that activity's
        // disposableBag.
        if (timerDisposable == null || timerDisposable?.isDisposed!!) {
            // Refreshes the display every 10 seconds until the countdown ends
            timerDisposable = Observable.intervalRange(0, countdown / 10000, 0, 10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(Action {
                        refreshCountdown()
                    })
                    .subscribe(
                            Consumer {
                                refreshCountdown()
                            }
                    )
            timerDisposable?.let { disposable ->
                (itemContext as? BaseActivity)?.disposableBag?.add(disposable)
            }
        }
    }
}
