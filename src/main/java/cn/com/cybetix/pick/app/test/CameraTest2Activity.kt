/*
 * Runs a camera screen that takes one still photo, at once or after a 3 or 10 second countdown,
 * and opens it in the image editor. start2 asks for permissions before it launches the screen with
 * a WrapperPublishPickInfo extra, and every later intent (album or editor) copies that extra
 * across. A press on the capture button hides the timer strip and sets capturing, then either
 * shoots at once or runs an RxJava countdown that ends in resetCapture. While capturing is true,
 * the album, timer and capture handlers ignore input. The picture reaches
 * CameraCallback.onPictureTaken, which writes it to a temporary file and opens that file in
 * ImageEditActivity.
 */
package cn.com.cybetix.pick.app.test

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.StoryAlbumActivity
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.app.publish.image.ImageEditActivity
import cn.com.cybetix.pick.app.route.activity.RouteLoadingActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.WeightLinearLayout
import cn.com.cybetix.pick.widget.camera.CaptureButton

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult

import app.util2.ActivityLogger
import app.util2.ResourceUtils
import app.util2.WindowUtils
import app.emoji.io.FileUtils
import app.route.RouteNavigator
import app.shape.listener.ShapeListenerAdapter
import app.story.edit.StoragePaths

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

import java.util.concurrent.TimeUnit

class CameraTest2Activity : BaseActivity() {
  companion object {
    const val RECORD_EXTRA_INFO = "RECORD_EXTRA_INFO"

    fun start2(
      context: Context,
      publishPickInfo: WrapperPublishPickInfo
    ) {
      // Only a FragmentActivity is accepted; any other context returns without launching anything.
      if (context !is FragmentActivity) {
        return
      }

      PermissionModel(context).requestPermissions(
        *PermissionModel.allPermissions) {
          granted {
            Intent().run {
              setClass(context, CameraTest2Activity::class.java)
              putExtra(RECORD_EXTRA_INFO, publishPickInfo)

              context.startActivity(this)
              context.overridePendingTransition(R.anim.anim_activity_right,R.anim.anim_stay)


              // A RouteLoadingActivity caller is finished whether permission is granted or denied,
              // so it never stays under this screen.
              if(context is RouteLoadingActivity)
              (context as FragmentActivity).finish()
            }
          }

          denied {
            if(context is RouteLoadingActivity)
            (context as FragmentActivity).finish()
          }
        }
    }
  }

  private var cameraCallback: CameraCallback? = null
  private var publishInfo: WrapperPublishPickInfo? = null

  // 摄像头
  private var cameraView: CameraView? = null

  // 拍照按钮和录频按钮
  private var captureButton: CaptureButton? = null

  // 相册按钮
  private var albumButton: View? = null

  // 翻转摄像头
  private var flipButton: View? = null

  /**
   * Keeps the running countdown so the next timed press can dispose it before it starts another.
   */
  var countdownDisposable: Disposable? = null

  // 开始拍照或开始录制或取消
  var capturing: Boolean = false
  // 延迟拍照的时间
  var countdownSeconds = 0

  private var timerContainer: WeightLinearLayout? = null
  var timerGroup: RadioGroup? = null
  var countdownLabel: TextView? = null
  private var hintText: TextView? = null

  var photoRadio: RadioButton? = null
  var timer3Radio: RadioButton? = null
  var timer10Radio: RadioButton? = null

  override val layoutId: Int get() {
    return R.layout.activity_camera_test2
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()

    // Permissions are checked again on every resume, and the camera is opened only if they are
    // granted; a denial leaves the preview closed.
    PermissionModel(this).requestPermissions(*PermissionModel.allPermissions) {
      granted {
        cameraView?.open()
      }

      denied {
      }
    }



  }

  override fun initPreData() {
    super.initPreData()
    // initTimerViews reads publishInfo for the media type, so it stays null there unless this has
    // already run.
    publishInfo = intent.getParcelableExtra(RECORD_EXTRA_INFO)
  }

  override fun initListener() {
    super.initListener()

    // CameraView then follows this activity's lifecycle by itself, alongside the explicit open in
    // onResume.
    cameraView?.setLifecycleOwner(this)

    // 摄像头回调
    cameraCallback = CameraCallback()
    cameraCallback?.let { cameraView?.addCameraListener(it) }

    // 拍照或录频按钮
    captureButton?.captureLisenter = object : ShapeListenerAdapter() {
      override fun onCancel() {
        super.onCancel()

        // A second press during a countdown is ignored, so two timers cannot run at once.
        if (capturing) {
          return
        }

        // The strip is slid away at the start of every capture, even when the delay is zero.
        updateCountdownUi()

        capturing = true

        if (countdownSeconds == 0) {
          // With no delay, resetCapture clears capturing and shoots in the same call.
          resetCapture()
        } else {
          // Any earlier countdown that is still live is disposed before a new one replaces it.
          if (countdownDisposable?.isDisposed == false) {
            countdownDisposable?.dispose()
          }

          countdownLabel?.text = countdownSeconds.toString()
          countdownLabel?.visibility = View.VISIBLE
          // intervalRange emits 0..countdownSeconds at once and then every second. For 3 the label
          // reads 3, 2, 1, 0, and completion comes with the last value at about 3 s, which hides
          // the label and takes the photo.
          countdownDisposable =
            Observable
              .intervalRange(0, (countdownSeconds + 1).toLong(), 0, 1, TimeUnit.SECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .doOnDispose(Action { countdownLabel?.visibility = View.GONE })
              .doOnComplete(Action { countdownLabel?.visibility = View.GONE ;resetCapture() })
              .subscribe({ countdownLabel?.text = (countdownSeconds - it).toString() }, ErrorIgnorer)
          // The bag also holds the subscription, next to the countdownDisposable field.
          countdownDisposable?.let { disposable ->
            disposableBag?.add(disposable)
          }
        }
      }
    }

    albumButton?.setOnClickListener {
      if (capturing) {
        return@setOnClickListener
      }

      // The album screen gets the same publish extra as the editor, and it is skipped while a
      // capture is pending.
      val intent = StoryAlbumActivity.createIntent(this, 1)

      this@CameraTest2Activity.intent.getParcelableExtra<Parcelable>(RECORD_EXTRA_INFO)?.let {
        intent.putExtra(RECORD_EXTRA_INFO, it)
      }


      RouteNavigator.startIntent(this, intent)
    }

    flipButton?.setOnClickListener {
      // The camera is not flipped while a picture or video is in progress, so the lens does not
      // change in the middle of a capture.
      if (cameraView?.isTakingPicture() == true || cameraView?.isTakingVideo() == true) {
        return@setOnClickListener
      }

      cameraView?.toggleFacing()
    }
  }

  override fun initViews() {
      cameraView = findViewById(R.id.camera)
      captureButton = findViewById(R.id.captureButton)
      albumButton = findViewById(R.id.album)
      flipButton = findViewById(R.id.flip)

      WindowUtils.setNavigationBarColor(this, Color.BLACK)
      WindowUtils.setStatusBarColorAndStyle(this, Color.BLACK)

      initTimerViews()
  }

  fun initTimerViews() {
    timerContainer = findViewById(R.id.timerContainer)
    timerGroup = findViewById(R.id.timerGroup)
    countdownLabel = findViewById(R.id.countdownLabel)

    photoRadio = findViewById(R.id.photoRadio)
    timer3Radio = findViewById(R.id.timer3Radio)
    timer10Radio = findViewById(R.id.timer10Radio)

    hintText = findViewById(R.id.hintText)

    // A media type of 1 hides the album button and keeps its space in the layout.
    publishInfo?.activityWithPicks?.getMediaType().apply {
      if (this == 1) {
        albumButton?.visibility = View.INVISIBLE
      }
    }

    timerContainer?.setOnClickListener {
      if (capturing) {
        return@setOnClickListener
      }
      // The container toggles the strip: if it is shown, it is slid away, otherwise it is slid in.
      if (timerGroup?.visibility == View.VISIBLE) {
        updateCountdownUi()
      } else {
        showTimerGroup()
      }
    }

    // Each radio maps to a delay in seconds, and any other id falls back to 0.
    timerGroup?.setOnCheckedChangeListener { _, checkedId ->
      when (checkedId) {
        photoRadio?.id -> countdownSeconds = 0
        timer3Radio?.id -> countdownSeconds = 3
        timer10Radio?.id -> countdownSeconds = 10
        else -> countdownSeconds = 0
      }
      updateCountdownUi()
    }
  }

  /**
   * Shows the chosen delay as a hint such as "3秒" and tints the container white when a delay is
   * set, or hides the hint and dims the tint for 0. It then slides timerGroup left by its own
   * width over 300 ms.
   */
  private fun updateCountdownUi() {
      if (countdownSeconds == 0) {
          hintText?.visibility = View.GONE
          timerContainer?.background?.setTint(ResourceUtils.getColor(R.color.color_ffffff_50_alpha))
      } else {
          hintText?.visibility = View.VISIBLE
          hintText?.text = "$countdownSeconds" + "秒"
          timerContainer?.background?.setTint(Color.WHITE)
      }

      timerGroup?.let {
          val ani = ObjectAnimator.ofFloat(it, View.TRANSLATION_X, 0.0f, it.width * -1.0f).setDuration(300)
          ani.start()
          ani.addListener(object : AnimatorListenerAdapter() {
              override fun onAnimationEnd(animation: Animator) {
                  super.onAnimationEnd(animation)
                  // INVISIBLE rather than GONE keeps the group's width, which showTimerGroup needs
                  // as the start offset for its slide back in.
                  timerGroup?.visibility = View.INVISIBLE
              }
          })
      }
  }

  /**
   * Clears capturing before the asynchronous takePicture, so the controls work again while the
   * result is on its way to onPictureTaken.
   */
  private fun resetCapture() {
      capturing = false
      cameraView?.takePicture()
      captureButton?.resetState()
  }

  private fun showTimerGroup() {
      timerContainer?.background?.setTint(Color.WHITE)
      hintText?.visibility = View.GONE
      timerGroup?.let {
          it.visibility = View.VISIBLE
          // Undoes the hide animation, from minus the width back to 0.
          val ani = ObjectAnimator.ofFloat(it, View.TRANSLATION_X, it.width * -1.0f, 0.0f).setDuration(300)
          ani.start()
      }
  }
  /**
   * Passed as the countdown's error handler, so any error in the timer stream is dropped.
   */
  private object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {}
  }

  inner class CameraCallback : CameraListener() {
    override fun onCameraOpened(options: CameraOptions) {
    }

    override fun onCameraError(exception: CameraException) {
      super.onCameraError(exception)
        // Only the reason code is logged; the error is otherwise left to CameraListener's default.
        ActivityLogger.instance.logInfo("Got CameraException #" + exception.getReason(), true.toString())
    }

    override fun onPictureTaken(res: PictureResult) {
      super.onPictureTaken(res)

      // 如果正在录像
      findViewById<CameraView>(R.id.camera).apply {
        // A frame taken while video is recording is logged with its size and thrown away, so it
        // never reaches the editor.
        if (isTakingVideo()) {
            ActivityLogger.instance.logInfo("Captured while taking video. Size=" + res.getSize(), false.toString())
          return  // 如果正在录像，将不拍照
        }

        // Every photo goes to the same temp path, so writeBytes replaces the previous one after
        // the parent folders are created.
        File(StoragePaths.takePhotoTmpPath).apply { FileUtils.createParentDirs(this) }.writeBytes(res.getData())

        ImageEditActivity.createIntent(
                this@CameraTest2Activity.activity,
                StoragePaths.takePhotoTmpPath).run {
                // Here intent is the activity's own intent, and its publish extra is copied onto
                // the editor intent.
                intent.getParcelableExtra<Parcelable>(RECORD_EXTRA_INFO)?.let {
                    this?.putExtra(RECORD_EXTRA_INFO, it)
                }
                RouteNavigator.startIntent(this@CameraTest2Activity.activity, this)
              }
        }
    }
  }
}
