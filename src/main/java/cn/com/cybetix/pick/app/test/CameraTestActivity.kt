/*
 * Shows a camera preview with a slide-out self-timer picker. Tapping the container toggles a
 * RadioGroup offering 0, 3 or 10 seconds, and picking an option stores it in seconds and slides
 * the group away. The container tap checks whether the group is VISIBLE to choose between
 * animateIn and animateOut, so the group's visibility is the state that drives the toggle. The
 * shutter listener here only shows or hides the timer label based on seconds.
 */
package cn.com.cybetix.pick.app.test

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.WeightLinearLayout
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ClickListener
import app.util2.ResourceUtils
import app.util2.WindowUtils

class CameraTestActivity : BaseActivity() {

    private var cameraView: JCameraView? = null

    private var activityInfo: ActivityInfoWithPicks? = null

    var seconds = 0

    private var container: WeightLinearLayout? = null
    private var optionGroup: RadioGroup? = null
    private var timerText: TextView? = null
    private var radioFirst: RadioButton? = null
    private var radioSecond: RadioButton? = null
    private var radioThird: RadioButton? = null

    // 添加状态标记
    private var clickLocked = false

    override val layoutId: Int? get() {
        return R.layout.activity_test_camera
    }

    /**
     * activityInfo stays null when the launching intent lacks this extra, and initViews then skips
     * the media-type check.
     */
    override fun initPreData() {
        super.initPreData()
        activityInfo = intent.getParcelableExtra("RECORD_EXTRA_INFO")
    }

    override fun initViews() {
        WindowUtils.setStatusBarColorAndStyle(this, Color.BLACK)
        WindowUtils.setNavigationBarColor(this, Color.BLACK)
        cameraView = findViewById(R.id.jcameraview)
        cameraView?.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
        cameraView?.setRightClickListener(object : ClickListener {
            override fun onClick() {
            }
        })
        cameraView?.setFocusCenter()
        container = findViewById(R.id.container)
        optionGroup = findViewById(R.id.option)
        val optionsClose = findViewById<TextView>(R.id.optionsClose)
        radioFirst = findViewById(R.id.radio1)
        radioSecond = findViewById(R.id.radio2)
        radioThird = findViewById(R.id.radio3)
        timerText = findViewById(R.id.timer)
        // With media type 1 the left icon is set with 0; other types and a null activityInfo keep
        // the view's default icon.
        if (activityInfo != null && activityInfo!!.getMediaType() == 1) {
            cameraView?.setLeftIconSrc(0)
        }
        // 点击逻辑
        container?.setOnClickListener { view ->
            if (clickLocked) return@setOnClickListener
            // The group stays VISIBLE from animateIn until animateOut's end listener marks it
            // INVISIBLE. A tap during the 300 ms slide-out therefore still reads as open, and it
            // collapses again rather than expanding.
            if (optionGroup != null && optionGroup!!.visibility == View.VISIBLE) {
                collapseOptions(this)
            } else {
                expandOptions(this)
            }

        }
        // Maps the checked button to the timer length, so radio2 gives seconds = 3, and any
        // unmatched id falls back to 0. Checking a button also closes the picker, so the label and
        // tint update right after the choice.
        optionGroup?.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (radioFirst != null && checkedId == radioFirst!!.id) {
                seconds = 0
            } else if (radioSecond != null && checkedId == radioSecond!!.id) {
                seconds = 3
            } else if (radioThird != null && checkedId == radioThird!!.id) {
                seconds = 10
            } else {
                seconds = 0
            }
            collapseOptions(this)
        })
        // Refreshes the label from the current seconds: 10 shows "10秒", while 0 hides the label.
        cameraView?.setTakePhotoClickListener(object : ClickListener {
            override fun onClick() {
                if (timerText != null) {
                    if (seconds == 0) {
                        timerText!!.visibility = View.GONE
                    } else {
                        timerText!!.visibility = View.VISIBLE
                        timerText!!.text = "$seconds" + "秒"
                    }
                }
            }
        })
    }

    private fun collapseOptions(activity: CameraTestActivity) {
        animateOut()
    }

    private fun expandOptions(activity: CameraTestActivity) {
        animateIn()
    }

    /**
     * Opens the picker. The label is hidden while the user chooses and the container is tinted
     * white. The group is made visible before it slides in from one full width to the left of its
     * place, reaching 0 in 300 ms.
     */
    fun animateIn() {
        container?.background?.let {
            it.setTint(Color.WHITE)
        }
        timerText?.let { it.visibility = View.GONE }

        optionGroup?.let {
            it.visibility = View.VISIBLE
            val animIn =
                ObjectAnimator.ofFloat(it, View.TRANSLATION_X, -(it.width + 0f), 0f)
            animIn.duration = 300
            animIn.start()
        }
    }

    /**
     * Closes the picker and restyles the container for the chosen timer. With seconds 0 the label
     * is hidden and the tint turns transparent; otherwise the label shows a value such as "3秒" on
     * a white tint.
     */
    fun animateOut() {
        if (seconds == 0) {
            timerText?.let {
                it.visibility = View.GONE
            }
            container?.let {
                it.background?.setTint(ResourceUtils.getColor(R.color.transparent))
            }

        } else {
            timerText?.let {
                it.visibility = View.VISIBLE
                it.text = seconds.toString() + "秒"

            }
            container?.background?.let {
                it.setTint(Color.WHITE)
            }

        }
        // The group slides one full width to the left and becomes INVISIBLE only when the
        // animation ends, which is the state the container toggle reads as closed.
        optionGroup?.let {
            val animOut = ObjectAnimator.ofFloat(it, View.TRANSLATION_X, 0f, -(it.width + 0f))
            animOut.duration = 300
            animOut.start()
            animOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    optionGroup?.visibility = View.INVISIBLE
                }
            })
        }

    }
}
