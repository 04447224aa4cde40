/*
 * Shows a share sheet that loads share details for an activity, a pick, a top pick or an album,
 * then shares through WeChat chat, WeChat Moments or QQ, or copies the link. The companion's
 * show() puts a parcelled ShareParams into the arguments bundle and attaches both callbacks.
 * onCreate reads the params back, onCreateDialog and createContentView choose between a custom
 * centered layout and the default bottom sheet, and onViewCreated wires the buttons and starts
 * loading. The platform listeners read the dialog's shareInfo and bitmapFuture, so a button only
 * shares once loading has filled shareInfo. onDestroyView disposes the subscription and cancels
 * pending image loads.
 */
package cn.com.cybetix.pick.app.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.share.ShareCallback
import app.share.ShareManager
import app.share.getShareInfo
import app.share.getShareInfoAll
import app.share.getShareInfoTop
import app.share.getShareInfosByPicks
import app.pick.model.EventTracker
import app.pick.model.PickType
import app.pick.model.SharePlatform
import app.util2.ScreenUtils
import app.util2.ToastUtils
import app.util2.WindowUtils
import app.display.ScreenMetrics
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.widget.BaseDialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.google.android.material.bottomsheet.BottomSheetDialog
import event.hub.EventHub
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class ShareBottomDialog : BaseDialogFragment() {

    /**
     * Null when the arguments carry no ShareParams; onViewCreated then leaves the share buttons
     * without listeners and loads nothing.
     */
    private var shareParams: ShareParams? = null
    private var bitmapFuture: FutureTarget<Bitmap>? = null
    private var fileFuture: FutureTarget<File>? = null
    private var disposables: CompositeDisposable? = null
    /**
     * Set asynchronously by loadShareInfo; stays null until the request succeeds, and also when it
     * fails, since errors are dropped.
     */
    private var shareInfo: ShareInfo? = null
    private var closeView: View? = null
    private var wechatView: View? = null
    private var momentView: View? = null
    private var qqView: View? = null
    private var copyLinkView: View? = null
    private var cancelView: View? = null
    /**
     * Held only in fields, not in the arguments bundle, so a dialog rebuilt from saved state has
     * neither callback.
     */
    private var onDismissCallback: (() -> Unit)? = null
    private var shareCallback: ShareCallback? = null

    /**
     * Subscribes to the request that matches shareParams.type and keeps the result in shareInfo;
     * the subscription goes into disposables so onDestroyView can cancel it.
     */
    private fun loadShareInfo() {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        val shareParams = shareParams ?: return
        // The share info source depends on the type set by the builder
        val subscription = when (shareParams.type) {
            // Types 1 to 4 come from the builder's asActivityType, asPickType, asHighestType and
            // asAlbumType; the default type 0 matches no branch, so nothing is requested.
            1 -> getShareInfosByPicks(
                shareParams.activityId,
                shareParams.pickIds
            )
            2 -> getShareInfo(shareParams.pickId)
            3 -> getShareInfoTop(shareParams.pickId)
            4 -> getShareInfoAll(shareParams.activityId)
            else -> null
        }
        subscription?.let {
            // The empty error handler leaves shareInfo null, so later platform clicks only track
            // and report.
            disposables?.add(it.subscribe({ shareInfo = it }, { }))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)
        // The safe cast gives null when the key is missing or holds another type.
        shareParams = arguments?.get(SHARE_PARAMS) as? ShareParams
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createContentView(inflater, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing first stops a late result from writing shareInfo after the views are gone;
        // cancelling the futures interrupts image loads still waiting in the background.
        disposables?.dispose()
        bitmapFuture?.cancel(true)
        fileFuture?.cancel(true)
        shareCallback = null
        EventHub.unregister(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        closeView = view.findViewById(R.id.close)
        wechatView = view.findViewById(R.id.wechat)
        momentView = view.findViewById(R.id.moment)
        qqView = view.findViewById(R.id.qq)
        copyLinkView = view.findViewById(R.id.copy_link)
        cancelView = view.findViewById(R.id.cancel)
        // Close, cancel and the back key in the custom layout all report failure before
        // dismissing.
        closeView?.setOnClickListener {
            shareCallback?.onShareFailure()
            dismissAllowingStateLoss()
        }
        cancelView?.setOnClickListener {
            shareCallback?.onShareFailure()
            dismissAllowingStateLoss()
        }
        if (shareParams != null) {
            wechatView?.setOnClickListener(WechatClickListener(this))
            momentView?.setOnClickListener(MomentClickListener(this))
            qqView?.setOnClickListener(QqClickListener(this))
            copyLinkView?.setOnClickListener {
                // Nothing happens until shareInfo and its shareUrl are loaded; the click is then
                // tracked, the URL goes on the clipboard as plain text and success is reported.
                shareInfo?.shareUrl?.also { shareUrl ->
                    EventTracker.trackShare(shareParams, SharePlatform.copylink)
                    (AppUtils.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText("", shareUrl)
                    )
                    ToastUtils.showResource(R.string.toast_copy_success)
                    shareCallback?.onShareSuccess()
                    dismissAllowingStateLoss()
                }
            }
            loadShareInfo()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AppCompatDialog {
        // A null or zero layoutId means the default bottom sheet; any other value uses a plain
        // dialog with the transparent style for the caller's layout.
        val layoutId = shareParams?.layoutId ?: 0
        val dialog =
            if (layoutId != 0) AppCompatDialog(context!!, R.style.TransparentDialog)
            else BottomSheetDialog(context!!, R.style.BottomSheetDialogTheme)
        WindowUtils.setNavigationBarColor(dialog.window, Color.WHITE)
        return dialog
    }

    private fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val layoutId = shareParams?.layoutId
        if (layoutId != null && layoutId != 0) {
            val contentView = inflater.inflate(layoutId, container, false)
            contentView?.apply {
                // Leaves a 30 dp margin: if dpToPx(30f) returns 90 on a 1080-pixel-wide screen,
                // the minimum width is 990 pixels.
                minimumWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(30f)
                // A blank string such as "  " trims to length 0, so the layout's own tvToast text
                // stays.
                val length = shareParams?.toastString?.trim()?.length ?: 0
                if (length > 0) {
                    findViewById<TextView>(R.id.tvToast)?.text = shareParams?.toastString
                }
                dialog?.also {
                    it.setCanceledOnTouchOutside(false)
                    // Returning false lets the back key go on to normal handling after failure is
                    // reported.
                    it.setOnKeyListener { _, keyCode, _ ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            shareCallback?.onShareFailure()
                            dismissAllowingStateLoss()
                        }
                        false
                    }
                }
            }
            return contentView
        }
        // Without a custom layout the default share layout is inflated, and dismissing the dialog
        // also goes through dismissAllowingStateLoss.
        return inflater.inflate(R.layout.dialog_pick_share, container, false)?.apply {
            background = ScreenMetrics.createGradient("00000000", "#ff000000")
        }?.also {
            dialog?.also {
                it.setOnDismissListener {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Read and written only through the Parcel order below; a field added here must be added at
     * the same position in writeToParcel and createFromParcel.
     */
    class ShareParams(
        var type: Int = 0,
        val activityId: Long = 0L,
        val pickId: Long = 0L,
        val pickIds: MutableList<Long> = ArrayList(),
        @LayoutRes val layoutId: Int? = null,
        val isTenShare: Boolean = false,
        val toastString: String? = null,
        val pickInfo: PickInfo? = null,
        val activityInfo: ActivityInfoWithPicks? = null,
        val shareFrom: String? = null
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(type)
            dest.writeLong(activityId)
            dest.writeLong(pickId)
            // The list is written as its size followed by each id: pickIds [5, 9] becomes 2, 5, 9,
            // and createFromParcel rebuilds it by reading the size and then that many longs.
            dest.writeInt(pickIds.size)
            for (item in pickIds) {
                dest.writeLong(item)
            }
            // Each nullable field is preceded by a flag int, 1 when present and 0 when absent, and
            // the reader checks the flag before reading the value.
            if (layoutId != null) {
                dest.writeInt(1)
                dest.writeInt(layoutId)
            } else {
                dest.writeInt(0)
            }
            dest.writeInt(if (isTenShare) 1 else 0)
            dest.writeString(toastString)
            if (pickInfo != null) {
                dest.writeInt(1)
                pickInfo.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
            if (activityInfo != null) {
                dest.writeInt(1)
                activityInfo.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
            dest.writeString(shareFrom)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks
         * up to rebuild Parcelables.
         */
        companion object CREATOR: Parcelable.Creator<ShareParams> {
            /**
             * Arguments are read in the same order writeToParcel wrote them, so each readInt or
             * readLong here matches one write.
             */
            override fun createFromParcel(parcel: Parcel) = ShareParams(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                MutableList(parcel.readInt()) { parcel.readLong() },
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() != 0) PickInfo.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ActivityInfoWithPicks.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ShareParams>(size)

        }
    }

    /**
     * Collects the fields for ShareParams; one of the as…Type methods selects which share info
     * loadShareInfo requests.
     */
    class ShareParamsBuilder {
        private var type = 0
        private var activityId: Long = 0
        private var pickId: Long = 0
        private var pickIds: MutableList<Long> = ArrayList()
        @LayoutRes
        private var layoutId: Int? = null
        private var toastString: String? = null
        private var pickInfo: PickInfo? = null
        private var activityInfo: ActivityInfoWithPicks? = null
        private var shareFrom: String? = null

        fun setShareFrom(from: String?): ShareParamsBuilder {
            shareFrom = from
            return this@ShareParamsBuilder
        }
        /**
         * Stores the enum's string form, or null for a null pickType.
         */
        fun setShareFrom(pickType: PickType?): ShareParamsBuilder {
            shareFrom = pickType?.toString()
            return this@ShareParamsBuilder
        }
        fun setToastString(s: String?): ShareParamsBuilder {
            toastString = s
            return this@ShareParamsBuilder
        }

        fun setLayoutId(@LayoutRes i: Int): ShareParamsBuilder {
            layoutId = i
            return this@ShareParamsBuilder
        }

        fun setPickInfo(pickInfo: PickInfo?): ShareParamsBuilder {
            this.pickInfo = pickInfo
            return this
        }

        fun setActivityInfo(activityInfo: ActivityInfoWithPicks?): ShareParamsBuilder {
            this.activityInfo = activityInfo
            return this
        }

        fun setActivityId(activityId: Long): ShareParamsBuilder {
            this.activityId = activityId
            return this
        }

        fun setPickId(pickId: Long): ShareParamsBuilder {
            this.pickId = pickId
            return this
        }

        /**
         * Always replaces the list with exactly these two ids, which type 1 sends to
         * getShareInfosByPicks.
         */
        fun setPickIds(firstPickId: Long, secondPickId: Long): ShareParamsBuilder {
            this.pickIds = mutableListOf(firstPickId, secondPickId)
            return this
        }

        fun asActivityType(): ShareParamsBuilder {
            type = 1
            return this
        }

        fun asPickType(): ShareParamsBuilder {
            type = 2
            return this
        }

        fun asHighestType(): ShareParamsBuilder {
            type = 3
            return this
        }

        fun asAlbumType(): ShareParamsBuilder {
            type = 4
            return this
        }

        /**
         * isTenShare is not set by the builder, so built params carry its default false.
         */
        fun build(): ShareParams {
            return ShareParams(
                type,
                activityId,
                pickId,
                pickIds,
                layoutId,
                toastString = toastString,
                pickInfo = pickInfo,
                activityInfo = activityInfo,
                shareFrom = shareFrom
            )
        }
    }

    /**
     * Tracks a WeChat chat share, loads the share icon as a bitmap and passes it with the WeChat
     * title, description and URL to ShareManager.
     */
    class WechatClickListener(private val dialog: ShareBottomDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            EventTracker.trackShare(dialog.shareParams, SharePlatform.wechat)
            // Success is reported at click time, before permission, image loading or the share
            // itself runs.
            dialog.shareCallback?.onShareSuccess()
            val shareInfo = dialog.shareInfo
            // Without loaded shareInfo the click only tracks and reports.
            if (shareInfo != null) {
                PermissionModel(dialog).requestPermissions(
                    *PermissionModel.storagePermissions
                ) {
                    granted {
                        try {
                            // Cancelling the previous future keeps one image load per dialog, so
                            // repeated taps do not stack requests.
                            dialog.bitmapFuture?.cancel(true)
                            dialog.bitmapFuture = Glide.with(dialog)
                                .asBitmap().load(shareInfo.iconUrl).submit()
                            dialog.bitmapFuture?.let { future ->
                                if (!future.isCancelled) {
                                    // The bitmap is awaited on a background executor and the share
                                    // continues on the main thread.
                                    dialog.doAsync({ if (!future.isCancelled) dialog.activity?.runOnUiThread { ToastUtils.showFormat("分享失败"); dialog.dismissAllowingStateLoss() } }) {
                                    // future.get() blocks this background thread until Glide
                                    // finishes; a failed or cancelled load throws into the handler
                                    // passed to doAsync.
                                    val bitmap = future.get()
                                    uiThread {
                                    // The fragment may have been detached while the bitmap loaded;
                                    // returning here avoids sharing through a missing activity.
                                    if (dialog.activity == null) return@uiThread
                                    if (bitmap != null) {
                                        ShareManager.shareToWeChatSession(
                                            dialog.activity!!,
                                            bitmap,
                                            shareInfo.wechatTitle,
                                            shareInfo.wechatDesc,
                                            shareInfo.shareUrl
                                        )
                                        dialog.dismissAllowingStateLoss()
                                    } else {
                                        ToastUtils.showFormat("分享失败")
                                        dialog.dismissAllowingStateLoss()
                                    }
                                    }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Failures while starting the load end here with a toast and a
                            // dismiss.
                            ToastUtils.showFormat("分享失败")
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as the chat listener, but shares to the WeChat timeline with timelineTitle instead
     * of wechatTitle.
     */
    class MomentClickListener(private val dialog: ShareBottomDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialog.shareCallback?.onShareSuccess()
            EventTracker.trackShare(dialog.shareParams, SharePlatform.moment)
            val shareInfo = dialog.shareInfo
            if (shareInfo != null) {
                PermissionModel(dialog).requestPermissions(
                    *PermissionModel.storagePermissions
                ) {
                    granted {
                        try {
                            dialog.bitmapFuture?.cancel(true)
                            dialog.bitmapFuture = Glide.with(dialog)
                                .asBitmap().load(shareInfo.iconUrl).submit()
                            dialog.bitmapFuture?.let { future ->
                                if (!future.isCancelled) {
                                    // The handler runs on the background thread, so its toast and
                                    // dismiss are posted to the UI thread, and only when the
                                    // future was not cancelled.
                                    dialog.doAsync({ if (!future.isCancelled) dialog.activity?.runOnUiThread { ToastUtils.showFormat("分享失败"); dialog.dismissAllowingStateLoss() } }) {
                                    val bitmap = future.get()
                                    uiThread {
                                    if (dialog.activity == null) return@uiThread
                                    if (bitmap != null) {
                                        ShareManager.shareToWeChatTimeline(
                                            dialog.activity!!,
                                            bitmap,
                                            shareInfo.timelineTitle,
                                            shareInfo.wechatDesc,
                                            shareInfo.shareUrl
                                        )
                                        dialog.dismissAllowingStateLoss()
                                    } else {
                                        ToastUtils.showFormat("分享失败")
                                        dialog.dismissAllowingStateLoss()
                                    }
                                    }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            ToastUtils.showFormat("分享失败")
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Same permission and image-loading flow as the WeChat listeners; the loaded bitmap only
     * decides between sharing and the failure toast.
     */
    class QqClickListener(private val dialog: ShareBottomDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialog.shareCallback?.onShareSuccess()
            EventTracker.trackShare(dialog.shareParams, SharePlatform.QQ)
            val shareInfo = dialog.shareInfo
            if (shareInfo != null) {
                PermissionModel(dialog).requestPermissions(
                    *PermissionModel.storagePermissions
                ) {
                    granted {
                        try {
                            dialog.bitmapFuture?.cancel(true)
                            dialog.bitmapFuture = Glide.with(dialog)
                                .asBitmap().load(shareInfo.iconUrl).submit()
                            dialog.bitmapFuture?.let { future ->
                                if (!future.isCancelled) {
                                    dialog.doAsync({ if (!future.isCancelled) dialog.activity?.runOnUiThread { ToastUtils.showFormat("分享失败"); dialog.dismissAllowingStateLoss() } }) {
                                    val bitmap = future.get()
                                    uiThread {
                                    if (dialog.activity == null) return@uiThread
                                    if (bitmap != null) {
                                        ShareManager
                                            .shareToQQ(dialog.activity!!, shareInfo)
                                        dialog.dismissAllowingStateLoss()
                                    } else {
                                        ToastUtils.showFormat("分享失败")
                                        dialog.dismissAllowingStateLoss()
                                    }
                                    }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Covers exceptions thrown while starting the load on this thread;
                            // errors from the background wait go to the doAsync handler instead.
                            ToastUtils.showFormat("分享失败")
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Wraps the params under SHARE_PARAMS so onCreate can read them back with the same key.
         */
        fun createArguments(data: ShareParams): Bundle {
            return Bundle().also { bundle ->
                bundle.putParcelable(SHARE_PARAMS, data)
            }
        }

        /**
         * JvmOverloads gives Java callers overloads that omit the trailing callbacks.
         */
        @JvmOverloads
        fun show(
            activity: FragmentActivity,
            bundle: Bundle,
            onDismissCallback: (() -> Unit)? = null,
            shareCallback: ShareCallback? = null
        )= ShareBottomDialog().apply {
            // Callbacks are set on the new instance before show(), so onViewCreated and the
            // listeners see them on the first display.
            arguments = bundle
            this.onDismissCallback = onDismissCallback
            this.shareCallback = shareCallback
        }.also {
            it.show(
                activity.supportFragmentManager,
                "FeedShareBottomDialog"
            )
        }
    }
}

/**
 * Shared key for createArguments and onCreate; both must use this same constant.
 */
private const val SHARE_PARAMS = "extra_data"
