package com.aliyun.demo.recorder.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Recorder screen body: the camera preview area with the control view on top. The capture button
 * reports to the local take-photo listener; the photo icon reports to the choose-photo listener.
 * No camera is driven here: [recorder] only keeps the focus settings.
 */
class AliyunSVideoRecordView(context: Context) : FrameLayout(context) {

    var mControlView: ControlView? = ControlView(context)
        private set

    val recorder: Recorder = Recorder()

    private var onLocalTakePhoto: (() -> Unit)? = null
    private var onChoosePhoto: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.BLACK)
        addView(mControlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mControlView?.captureView?.setOnClickListener { onLocalTakePhoto?.invoke() }
        mControlView?.mMenuComponent?.photoIconView?.setOnClickListener { onChoosePhoto?.invoke() }
    }

    fun setOnLocalTakePhotoListener(listener: () -> Unit) {
        onLocalTakePhoto = listener
    }

    fun setOnChoosePhotoListener(listener: () -> Unit) {
        onChoosePhoto = listener
    }

    fun startReallyTakePhoto() {
        recorder.takePhoto()
    }

    /**
     * Bottom bar with the capture button and the menu.
     */
    class ControlView(context: Context) : FrameLayout(context) {
        val captureView: View = View(context)
        val mMenuComponent: MenuComponent? = MenuComponent(context)

        init {
            val size = (72 * resources.displayMetrics.density).toInt()
            captureView.setBackgroundColor(Color.WHITE)
            addView(captureView, LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
                bottomMargin = size / 2
            })
            mMenuComponent?.let { addView(it.photoIconView, it.layoutParams()) }
        }
    }

    /**
     * Menu of the control view; photoIconView opens the album.
     */
    class MenuComponent(context: Context) {
        val photoIconView: ImageView? = ImageView(context)

        internal fun layoutParams(): LayoutParams {
            val size = (48 * (photoIconView?.resources?.displayMetrics?.density ?: 1f)).toInt()
            return LayoutParams(size, size, Gravity.BOTTOM or Gravity.START).apply {
                leftMargin = size
                bottomMargin = size
            }
        }
    }

    /**
     * Camera settings of the recorder; without a camera device a photo request does nothing.
     */
    class Recorder {
        var focusX = 0.5f
            private set
        var focusY = 0.5f
            private set
        var focusMode = 0
            private set

        fun setFocus(x: Float, y: Float) {
            focusX = x
            focusY = y
        }

        fun setFocusMode(mode: Int) {
            focusMode = mode
        }

        fun takePhoto() {
        }
    }
}
