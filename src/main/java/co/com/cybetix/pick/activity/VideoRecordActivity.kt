/*
 * Adds a selectable photo countdown of 0, 3 or 10 seconds to the inherited recorder screen.
 * Tapping the toggle layout slides a radio group in or out, and choosing a radio sets the delay
 * and collapses the group. Pressing take-photo either shoots at once or starts a one-second Rx
 * ticker that shows the remaining seconds and then triggers the real capture. The takingPhoto flag
 * is set on the take-photo press and cleared only in startRealPhoto. While it is set, the toggle,
 * repeated presses and the album button are ignored.
 */
package co.com.cybetix.pick.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.util2.ResourceUtils
import app.route.RouteNavigator
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.StoryAlbumActivity
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.widget.WeightLinearLayout
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class VideoRecordActivity : AlivcSvideoRecordActivity() {

    private var toggleLayout: WeightLinearLayout? = null
    var radioGroup: RadioGroup? = null
        private set
    var countdownText: TextView? = null
        private set
    private var delayText: TextView? = null
    var radioOne: RadioButton? = null
        private set
    var radioTwo: RadioButton? = null
        private set
    var radioThree: RadioButton? = null
        private set
    /**
     * Zero means shoot immediately; the radio listener sets no other values than those listed.
     */
    var countdown: Int = 0 // 3, 10
    /**
     * Only the latest countdown is kept here; an earlier one is disposed before a new one starts.
     */
    var timerDisposable: Disposable? = null
    var takingPhoto = false
    private var publishInfo: WrapperPublishPickInfo? = null

    override fun initLayout() {
        setContentView(R.layout.activity_video_record)
    }

    /**
     * Shows the chosen delay on the toggle and then collapses the radio group. For example,
     * countdown 3 shows "3秒" with a white tint, while 0 hides the label and restores the dark
     * tint. The group slides left by its own width over 300 ms.
     */
    private fun updateCountdownUi() {
        if (countdown == 0) {
            delayText?.visibility = View.GONE
            toggleLayout?.background?.setTint(ResourceUtils.getColor(R.color.color_4D000000))
        } else {
            delayText?.visibility = View.VISIBLE
            delayText?.text = "${countdown}秒"
            toggleLayout?.background?.setTint(Color.WHITE)
        }
        radioGroup?.let {
            val animator = ObjectAnimator.ofFloat(it, View.TRANSLATION_X, 0f, -it.width * 1.0f).setDuration(300)
            animator.start()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // INVISIBLE rather than GONE keeps the group's measured width, which
                    // showRadioGroup uses as its start offset.
                    radioGroup?.visibility = View.INVISIBLE
                }
            })
        }
    }

    fun initViews() {

        // The same extra is read again in onChoosePhoto and forwarded to the album.
        publishInfo = intent.getParcelableExtra("RECORD_EXTRA_INFO")
        toggleLayout = findViewById(R.id.toggle_layout)
        radioGroup = findViewById(R.id.radio_group)
        countdownText = findViewById(R.id.countdown_tv)
        radioOne = findViewById(R.id.radio_one)
        radioTwo = findViewById(R.id.radio_two)
        radioThree = findViewById(R.id.radio_three)
        delayText = findViewById(R.id.delay_tv)

        // The photo icon is hidden when the media type equals 1.
        if (publishInfo?.activityWithPicks?.getMediaType() == 1) {
            videoRecordView?.mControlView?.mMenuComponent?.photoIconView?.visibility = View.INVISIBLE
        }

        // A visible group is collapsed, and a hidden one is shown. Taps during a countdown do
        // nothing.
        toggleLayout?.setOnClickListener {
            if (takingPhoto) {
                return@setOnClickListener
            }
            if (radioGroup?.visibility == View.VISIBLE) {
                updateCountdownUi()
            } else {
                showRadioGroup()
            }
        }

        // Any unknown id falls back to 0. Every change collapses the group at once.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            if (radioOne != null && checkedId == radioOne!!.id) {
                countdown = 0
            } else if (radioTwo != null && checkedId == radioTwo!!.id) {
                countdown = 3
            } else if (radioThree != null && checkedId == radioThree!!.id) {
                countdown = 10
            } else {
                countdown = 0
            }
            updateCountdownUi()
        }

        // Setting the flag here makes further presses no-ops until startRealPhoto clears it.
        videoRecordView?.setOnLocalTakePhotoListener {
            if (takingPhoto) {
                return@setOnLocalTakePhotoListener
            }
            updateCountdownUi()
            takingPhoto = true
            if (countdown == 0) {
                startRealPhoto()
            } else {
                // 开始倒计时拍照
                if (timerDisposable?.isDisposed == false) {
                    timerDisposable?.dispose()
                }
                countdownText?.text = countdown.toString()
                countdownText?.visibility = View.VISIBLE
                // Emits 0 through countdown, the first value immediately and the rest one second
                // apart. With countdown 3, it emits 0, 1, 2, 3, shown as 3, 2, 1, 0. Completion
                // after the last value hides the label and takes the photo.
                timerDisposable = Observable.intervalRange(0, countdown + 1L, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose {
                        countdownText?.visibility = View.GONE
                    }
                    .doOnComplete {
                        countdownText?.visibility = View.GONE
                        startRealPhoto()
                    }
                    .subscribe({
                            countdownText?.text = (countdown - it).toString()
                        },
                        ErrorConsumer
                    )
                // The timer is also handed to disposableBag so that container can dispose it.
                timerDisposable?.let { disposableBag?.add(it) }
            }
        }

        // After one second, the recorder is given focus point 0.5, 0.5 and focus mode 0.
        videoRecordView.postDelayed({
            videoRecordView?.recorder?.setFocus(0.5f, 0.5f)
            videoRecordView?.recorder?.setFocusMode(0)
        }, 1000)
    }

    private fun startRealPhoto() {
        // The flag is cleared first so the controls respond again once capture begins.
        takingPhoto = false
        videoRecordView.startReallyTakePhoto()
    }

    private fun showRadioGroup() {
        // The delay label is hidden while the choices are open. The group slides in from minus its
        // width back to 0.
        toggleLayout?.background?.setTint(Color.WHITE)
        delayText?.visibility = View.GONE
        radioGroup?.let {
            it.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(it, View.TRANSLATION_X, -it.width * 1.0f, 0f).setDuration(300).start()
        }
    }

    /**
     * The album opens only when no countdown is running. The original extra is forwarded if
     * present, and the result is requested with code 999.
     */
    override fun onChoosePhoto() {
        super.onChoosePhoto()
        if (takingPhoto) {
            return
        }
        val intent = StoryAlbumActivity.createIntent(this, 1)
        val info =
            this@VideoRecordActivity.intent.getParcelableExtra<Parcelable>("RECORD_EXTRA_INFO")
        if (info != null) {
            intent.putExtra("RECORD_EXTRA_INFO", info)
        }
        RouteNavigator.startIntent(this, intent, 999)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onDestroy() {
        // Pending callbacks on the view's handler are dropped before base teardown, including the
        // delayed focus task.
        videoRecordView?.handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
