/*
 * Loads the image at a path given in a Data extra into a uCrop view and lets the user frame a
 * square. On confirm it saves the crop as JPEG to a new cache file and returns that Uri as the
 * result. Callers build the Intent with createIntent and read the answer with getResultUri, both
 * through BaseActivity.extraDataKey. Views are looked up in initViews, and every later step
 * reaches them only through safe calls.
 */
package cn.com.cybetix.pick.app.profile.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Button
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.widget.MyUCropView
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.TransformImageView
import kotlinx.android.parcel.Parcelize
import app.util2.ToastUtils
import java.io.File

/**
 * Crops the image at the given path to a 1:1 area and returns the saved file's Uri under
 * BaseActivity.extraDataKey.
 */
class ProfileEditAvatarActivity : BaseActivity() {

    private var cropView: MyUCropView? = null
    private var cropImageView: GestureCropImageView? = null
    private var confirmButton: Button? = null

    private var path: String? = null
    private var circle: Boolean = true

    override val layoutId: Int? get() {
        return R.layout.activity_profile_edit_avatar
    }

    /**
     * Cancels the crop image's running animations once the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        cropImageView?.cancelAllAnimations()
    }

    override fun initPreData() {
        // The Data extra is required: a launch without it throws at this assertion.
        val data = intent.getParcelableExtra<Data>(BaseActivity.extraDataKey)!!
        this.path = data.path
        this.circle = data.isCircle
    }

    override fun initData() {
        // Each launch writes to a new cache file named by the current time in milliseconds. An
        // exception thrown by setImageUri is only printed, while failures reported through
        // onLoadFailure close the screen.
        val name = "${System.currentTimeMillis()}.jpg"
        val file = File(cacheDir, name)

        val uri = Uri.fromFile(File(path ?: ""))
        val result = Uri.fromFile(file)
        try {
            cropImageView?.setImageUri(uri, result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        cropImageView?.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onRotate(value: Float) {

            }

            override fun onLoadFailure(exception: Exception) {
                // An unsupported or damaged image shows a toast and finishes without setting a
                // result.
                ToastUtils.showFormat("不支持的图片类型,或图片已损坏")
                finish()
            }

            override fun onScale(value: Float) {

            }

            override fun onLoadComplete() {
            }

        })

        findViewById<Button>(R.id.btn_back)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }
        confirmButton?.apply {
            setOnClickListener {
                cropAndReturn()
            }
        }
    }

    override fun initViews() {
        confirmButton = findViewById(R.id.btn_ok)
        cropView = findViewById(R.id.ucrop)
        cropImageView = cropView?.cropImageView
        val overlayView = cropView?.overlayView
        // circle only changes the shape of the dimmed layer. Both the overlay and the crop view
        // keep a 1:1 target ratio either way. The flag reaches the overlay only if initPreData has
        // already run; otherwise the default true applies.
        overlayView?.setCircleDimmedLayer(circle)
        overlayView?.setShowCropFrame(true)
        overlayView?.setShowCropGrid(true)
        overlayView?.setCropGridStrokeWidth(2)
        overlayView?.setCropFrameStrokeWidth(6)
        overlayView?.setTargetAspectRatio(1f)

        cropView?.setTargetAspectRatio(1f)
    }

    private fun cropAndReturn() {
        // On success the saved Uri goes back with RESULT_OK. On failure the activity finishes
        // without setResult, so the caller gets Android's default RESULT_CANCELED, and
        // getResultUri returns null for it.
        cropImageView?.cropAndSaveImage(compressFormat, compressQuality, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                val intent = Intent()
                intent.putExtra(BaseActivity.extraDataKey, resultUri)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onCropFailure(t: Throwable) {
                finish()
            }
        })

    }

    @Parcelize
    data class Data(
        val path: String,
        val isCircle: Boolean
    ) : ParcelizeEntity

    companion object {

        val compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG

        var compressQuality = 90

        fun createIntent(context: Context, path: String?, circle: Boolean): Intent? {
            val file = File(path ?: "")
            // Returns null when no file exists at path, so callers must check the result before
            // starting the activity.
            return if (file.exists()) {
                Intent(context, ProfileEditAvatarActivity::class.java).apply {
                    putExtra(BaseActivity.extraDataKey, Data(path = path ?: "", isCircle = circle))
                }
            } else {
                null
            }
        }

        fun getResultUri(intent: Intent?): Uri? {
            return intent?.getParcelableExtra(BaseActivity.extraDataKey)
        }
    }
}
