/*
 * Lets the user apply a GPU filter to one local image and publish the result. The image path
 * arrives as an intent extra written by createIntent and read back in initPreData. initViews loads
 * that path into the GPUImageView and wires up the filter panel and the publish button. Publishing
 * captures the filtered view twice, moving between background and main threads, and saves the
 * full-size capture to a fixed PNG path. It then opens PublishActivity with that path, and pending
 * Rx work is added to disposableBag.
 */
package cn.com.cybetix.pick.app.publish.image

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.publish.PublishActivity
import cn.com.cybetix.pick.base.BaseActivity
import com.cybetix.filter.FilterData
import app.filter.FilterManager
import app.net.ErrorHandler
import app.route.RouteNavigator
import app.ui.loading.LoadingDialogManager
import app.util2.ActivityLogger
import app.image.ImageUtil
import app.util2.ToastUtils
import app.util2.WindowUtils
import app.emoji.io.FileUtils
import bitmap.io.BitmapSaver
import app.story.edit.StoragePaths
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView

class ImageEditActivity : BaseActivity() {
    private var imagePath: String? = null
    var gpuImageView: GPUImageView? = null
    var imageView: ImageView? = null
    var btnPublish: View? = null
    private var fileLayoutHolder:FileLayoutViewHolder?=null
    /**
     * Holds the last preview capture weakly, and each publish recycles and clears it before taking
     * a new capture.
     */
    var bitmapRef: WeakReference<Bitmap>? = null

    override val layoutId: Int?
        get() = R.layout.activity_image_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null path is mapped to "-", so a missing extra counts as a nonexistent file and also
        // closes the screen.
        if (File(imagePath?:"-").exists().not()) {
            finish()
        }
    }



    override fun initPreData() {
        super.initPreData()
        imagePath = intent.getStringExtra(BaseActivity.extraDataKey)
    }

    override fun initViews() {
        WindowUtils.setStatusBarColorAndStyle(this, Color.BLACK)
        btnPublish = findViewById(R.id.btn_publish)
        imageView = findViewById(R.id.photo_editor_imageview)
        gpuImageView = findViewById(R.id.photo_editor_gpuimageview)

        gpuImageView?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        gpuImageView?.setImage(File(imagePath?:""))

        findViewById<ViewGroup>(R.id.layout_control_panel)?.let {
            fileLayoutHolder = FileLayoutViewHolder(it)
        }


        fileLayoutHolder?.setFilterListener(object : FilterAdapter.OnFilterSelectedListener {
            override fun onFilterSelected(filterData: FilterData?, position: Int) {
                // Loads the filter for the selected entry and applies it on the main thread.
                // Errors go to an empty consumer, which leaves the current filter in place.
                val disposable = FilterManager.loadFilterImages(filterData, applicationContext).observeOn(AndroidSchedulers.mainThread())

                    .subscribe(Consumer { filter ->
                        if (gpuImageView?.filter != filter) {
                            // The filter is assigned only when it differs, so reselecting the
                            // current filter skips reassignment.
                            gpuImageView?.filter = filter
                        }
                    }, Consumer { })
                disposableBag?.add(disposable)
            }

        })

        btnPublish?.setOnClickListener {

            val outputFile = File(StoragePaths.mergedPngPath)
            // This is a pair of the original width (first) and height (second), used later to
            // capture at the image's full resolution instead of the view's size.
            val imageSize = ImageUtil.instance.getImageSize(imagePath ?: "")

            LoadingDialogManager.showLoading(activity, false)

            // Old output is removed first, so the exists check after saving passes only when this
            // run wrote the file.
            FileUtils.deleteRecursively(outputFile)

            val disposable= Observable.just(imageSize)
                .observeOn(Schedulers.io())
                .map {

                    ActivityLogger.instance.logError("开始截图","开始截图1")


                    BitmapSaver.instance.recycle(bitmapRef?.get())
                    bitmapRef?.clear()

                    // The first capture is taken at view size, and the next main-thread step shows
                    // it in imageView.
                    bitmapRef =WeakReference( gpuImageView?.capture())

                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Shows the captured frame in the plain ImageView, then switches back to io
                    // and waits 300 ms before the full-size capture.
                    imageView?.setImageBitmap(bitmapRef?.get())

                }
                .observeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .map {
                    ActivityLogger.instance.logError("开始截图","开始截图2:宽:"+imageSize.first+"高"+imageSize.second)

                    // The second capture uses the original dimensions; for a 3000x4000 source it
                    // asks for 3000 by 4000 whatever the on-screen size.
                    val bitmap = gpuImageView?.capture(imageSize.first,imageSize.second)

                    ActivityLogger.instance.logError("开始截图","结束截图")

                    if (bitmap != null) {
                        BitmapSaver.instance.saveBitmap(bitmap, StoragePaths.mergedPngPath, true)
                    }

                    if (outputFile.exists()) {
                        return@map StoragePaths.mergedPngPath

                    } else {
                        // Throwing here routes to the error consumer, which clears the preview,
                        // dismisses loading and shows the failure toast.
                        throw Exception("保存图片失败")
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(
                    Consumer { imagePath ->
                        // 成功:切回到主线程更新UI
                        LoadingDialogManager.dismissIfHasView(activity)
                        val startIntent = PublishActivity.newIntent(activity, StoragePaths.mergedPngPath)

                        // Forwards the caller's RECORD_EXTRA_INFO parcelable, if present, to
                        // PublishActivity.
                        intent.getParcelableExtra<Parcelable>("RECORD_EXTRA_INFO")?.also {
                            startIntent?.putExtra("RECORD_EXTRA_INFO", it)
                        }

                        RouteNavigator.startIntent(activity, startIntent)

                        ToastUtils.showMessage("保存图片成功")
                        // Clears the preview bitmap from the ImageView after navigation has been
                        // requested.
                        imageView?.let {
                            it.setImageBitmap(null)
                        }

                    },
                    Consumer { error ->
                        imageView?.let {
                            it.setImageBitmap(null)
                        }

                        LoadingDialogManager.dismissIfHasView(activity)
                        ToastUtils.showMessage("保存图片失败")

                        ErrorHandler.handleError(error)
                    }
                )

            disposableBag?.add(disposable)
        }
    }

    companion object Launcher {
        fun createIntent(context: Context, path: String?): Intent {

            val intent = Intent(context, ImageEditActivity::class.java)
            // The path is stored under the same key that initPreData reads.
            intent.putExtra(BaseActivity.extraDataKey, path)
            return intent
        }
    }
}
