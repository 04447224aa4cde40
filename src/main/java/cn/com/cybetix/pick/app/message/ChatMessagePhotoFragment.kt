/*
 * Shows one chat image attachment in a zoomable view and lets the user save it. reloadImage asks
 * Glide for a file, using the local path when that file exists and the URL otherwise. It delivers
 * the file to a PhotoTarget, which switches between the spinner, the retry layout and the save
 * button, and marks the fragment loaded. Loading runs only while the page is the visible one, so
 * becoming visible retries it until one load succeeds. The save button and the long-press sheet
 * both lead to saveImage, which asks for storage permission, gets a file off the main thread and
 * copies it out, reporting back through onSuccess or onError.
 */
package cn.com.cybetix.pick.app.message

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.SBottomSheetDialog
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import app.ui.loading.LoadingDialog
import app.util2.CommonUtils
import app.util2.MediaScanCallback
import app.util2.ResultCallback
import app.util2.ToastUtils
import app.util2.UriParser
import app.util2.WindowUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.fragment_chat_message_photo.*
import org.jetbrains.anko.doAsync
import java.io.File

class ChatMessagePhotoFragment : Fragment(), ResultCallback<File> {

    /**
     * Kept so onDestroyView can clear this exact target from Glide.
     */
    private var target: PhotoTarget? = null
    /**
     * Set true only in PhotoTarget.onResourceReady and never reset, so visibility changes stop
     * reloading after the first success.
     */
    private var loaded: Boolean = false
    /**
     * Built lazily on the first long press and reused for later ones.
     */
    private var bottomSheet: SBottomSheetDialog? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Download started by saveImage when there is no local path; a new save or destroying the view
     * cancels it.
     */
    private var future: FutureTarget<File>? = null
    private var attachment: ImageAttachment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe cast yields null for missing or wrong arguments, and then loading, saving and
        // the long-press sheet all do nothing.
        attachment = arguments?.getSerializable(EXTRA_DATA) as? ImageAttachment

        // Tapping the failure layout retries the load.
        view.findViewById<LinearLayout>(R.id.failure_layout)
                .setOnClickListener { reloadImage() }

        view.findViewById<ImageButton>(R.id.btn_ok).setOnClickListener {
            attachment?.let {
                saveImage(it)
            }
        }

        view.findViewById<SubsamplingScaleImageView>(R.id.iv_photo).setOnLongClickListener(
                LongClickListener(this)
        )

        // Returns at once for off-screen pages; they load when setUserVisibleHint reports them
        // visible.
        reloadImage()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Pages that already showed their image are not fetched again.
            if (!loaded) {
                reloadImage()
            }
        }
    }

    private fun reloadImage() {
        // Off-screen pages skip loading entirely.
        if (!userVisibleHint) {
            return
        }
        attachment?.let { im ->
            val file: File? = im.path?.let {
                val file = File(it)
                if (file.exists()) {
                    file
                } else {
                    null
                }
            }
            var loader: RequestBuilder<File>? = null
            if (file != null) {
                loader = Glide.with(this).asFile().load(file)
            }
            // No usable local file, so the image comes from the remote URL.
            if (loader == null) {
                loader = Glide.with(this).asFile().load(im.url)
            }
            // After a success, a reload leaves the current image and save button in place instead
            // of flashing the spinner.
            if (!loaded) {
                loading.visibility = View.VISIBLE
                failure_layout.visibility = View.GONE
                btn_ok.visibility = View.GONE
            }
            target = PhotoTarget(im, iv_photo, this)
            loader.into(target!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_message_photo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Failures during teardown are ignored.
        try {
            future?.cancel(true)
            loadingDialog?.dismiss()
            val ctx = context
            // Glide rejects a destroyed activity, so clearing is skipped in that case.
            if (ctx != null && ctx is Activity) {
                if (!ctx.isDestroyed) {
                    target?.run { Glide.with(ctx).clear(this) }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The message names a fixed folder, whatever file was written.
     */
    override fun onSuccess(result: File?) {
        loadingDialog?.hide()
        ToastUtils.showFormat(this@ChatMessagePhotoFragment.getString(R.string.photo_saved_to_where_format, "/cybetix/pick/"))
    }

    override fun onError(e: Throwable?) {
        loadingDialog?.hide()
        ToastUtils.showFormat(this@ChatMessagePhotoFragment.getString(R.string.photo_saved_failure))
    }

    class PhotoTarget(private val attachment: ImageAttachment, view: SubsamplingScaleImageView, private val fragment: ChatMessagePhotoFragment) :
            CustomViewTarget<SubsamplingScaleImageView, File>(view) {
        /**
         * loaded stays false, so the page retries when it next becomes visible or when the failure
         * layout is tapped.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            fragment.failure_layout.visibility = View.VISIBLE
            fragment.btn_ok.visibility = View.GONE
            fragment.loading.visibility = View.GONE
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            // From now on, reloadImage no longer resets the views, and visibility changes trigger
            // no reload.
            fragment.loaded = true
            fragment.failure_layout.visibility = View.GONE

            fragment.loading.visibility = View.GONE

            fragment.btn_ok.visibility = View.VISIBLE

            // Screen width in pixels, used below for the tall-image scale.
            val screenWidth = WindowUtils.getScreenSize(view.context).x
            view.setImage(ImageSource.uri(Uri.fromFile(resource)))
            // Rotates the image according to the orientation stored in its EXIF data.
            view.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
            // Very tall images start scaled to the screen width at the top
            if (attachment.width > 0 && attachment.height / attachment.width >= 2) {
                // The ratio uses integer division, so 1000x1999 gives 1 and keeps the default fit,
                // while 1000x2000 gives 2 and on a 1080-pixel-wide screen scales by 1.08 to fill
                // the width.
                val scale = screenWidth * 1.0f / attachment.width
                view.setScaleAndCenter(scale, PointF(0f, 0f))
            }
        }
    }

    private class LongClickListener(private val fragment: ChatMessagePhotoFragment) : View.OnLongClickListener {
        /**
         * Returns true so the long press is consumed even when there is no attachment.
         */
        override fun onLongClick(v: View?): Boolean {
            fragment.attachment?.let { im ->
                val context = fragment.context
                // The sheet is built once with its single save row; later presses just show it
                // again.
                if (fragment.bottomSheet == null && context != null) {
                    fragment.bottomSheet = SBottomSheetDialog(context)
                    val d = DeleteItem()
                    d.clickListener = BottomSheetItemClickListener(im, this)
                    fragment.bottomSheet?.setItems(mutableListOf<SBottomSheetDialog.Item>(d))
                }
                fragment.bottomSheet?.show()
            }
            return true
        }

        /**
         * Renders the sheet's only row as the save label in 16dp black text.
         */
        class DeleteItem : SBottomSheetDialog.Item() {
            override fun onBind(textView: TextView?) {
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    textView.setTextColor(Color.BLACK)
                    textView.setText(R.string.photo_save)
                }
            }

        }

        private class BottomSheetItemClickListener(
                val attachment: ImageAttachment,
                val listener: LongClickListener
        ) : SBottomSheetDialog.Item.ItemClickListener {
            /**
             * Leads to the same saveImage path as the save button.
             */
            override fun onItemClick(textView: TextView?) {
                listener.fragment.saveImage(attachment)
            }
        }
    }

    private fun saveImage(im: ImageAttachment) {
        // The storage permission is asked for first, and nothing is saved unless it is granted.
        PermissionModel(this).requestPermissions(
                *PermissionModel.storagePermissions
        ) {
            granted {
                // Runs on a background thread because the Glide future's get blocks until the
                // download ends.
                doAsync(exceptionHandler = null) {
                    var file: File? = null
                    // Without a local path, the image is fetched through Glide as a file, after
                    // cancelling any earlier save download.
                    if (TextUtils.isEmpty(im.path)) {
                        future?.cancel(true)
                        future = Glide.with(this@ChatMessagePhotoFragment)
                                .asFile()
                                .load(im.url)
                                .submit()
                        future?.run {
                            if (!isCancelled) {
                                // On failure, onError runs on the UI thread only if the fragment
                                // is still attached, and the save stops there.
                                val f: File? = try {
                                    get()
                                } catch (e: Exception) {
                                    activity?.runOnUiThread {
                                        if (isAdded) this@ChatMessagePhotoFragment.onError(e)
                                    }
                                    return@doAsync
                                }
                                if (f != null) {
                                    // A returned file that no longer exists becomes null; a
                                    // cancelled future also leaves file null.
                                    file = if (f.exists()) f else null
                                }
                            }
                        }
                    } else {
                        // With a local path, that file is the copy source.
                        file = File(im.path)
                    }
                    // The extension falls back to jpg, so fileName "abc" with no extension is
                    // saved as "abc.jpg".
                    val p: String = if (TextUtils.isEmpty(im.extension)) {
                        "jpg"
                    } else {
                        im.extension
                    }
                    val fullName: String = "${im.fileName}.$p"

                    // The copy runs asynchronously; MediaScanCallback is given this fragment as
                    // its ResultCallback for onSuccess and onError.
                    UriParser.instance.copyFileAsync(
                            file,
                            CommonUtils.instance.getPickFile(fullName),
                            MediaScanCallback(this@ChatMessagePhotoFragment)
                    )

                }
            }
        }
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onViewCreated.
         */
        private const val EXTRA_DATA = "extra_data"
        /**
         * Stores the attachment as a serializable argument, so it survives fragment recreation and
         * is read back in onViewCreated.
         */
        fun newInstance(imageAttachment: ImageAttachment): ChatMessagePhotoFragment {
            val f = ChatMessagePhotoFragment()
            f.arguments = Bundle().apply {
                putSerializable(EXTRA_DATA, imageAttachment)
            }
            return f
        }
    }
}
