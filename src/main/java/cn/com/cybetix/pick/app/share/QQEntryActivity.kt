/*
 * Shares content to QQ by way of a short-lived activity that closes itself once the share ends.
 * Launcher.createIntent puts a Data into the intent, and onCreate reads it back, closing at once
 * if it is missing. Otherwise onCreate creates a Tencent instance and calls shareToQQ, which
 * copies Data into the bundle keys the SDK reads. The SDK's result returns through
 * onActivityResult to the same listener, and each listener callback ends with finish(). Data is
 * parcelled by hand, so its write order and read order must match.
 */
package cn.com.cybetix.pick.app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.util2.ToastUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * 分享QQ的入口
 */
class QQEntryActivity : Activity() {
    private var tencent: Tencent? = null
    private var shareData: Data? = null
    /**
     * Lazy, so shareToQQ and onActivityResult hand the SDK the same listener instance.
     */
    private val listener by lazy {
        object : IUiListener {
            override fun onCancel() {
                finish()
            }

            override fun onError(error: UiError?) {
                ToastUtils.showText("分享失败")
                finish()
            }

            override fun onComplete(response: Any?) {
                ToastUtils.showText("分享成功")
                finish()
            }

        }
    }

    private fun shareToQQ() {
        val bundle = Bundle()
        // shareData is non-null here because onCreate returns early otherwise; PIC_FROM_PATH (1)
        // sends req_type 5, and PIC_FROM_URL (2) or any other type sends 1.
        if (shareData?.type == Data.PIC_FROM_PATH) {
            bundle.putInt("req_type", 5)
        } else {
            bundle.putInt("req_type", 1)
        }
        // Only one image key is put, and a non-empty imageUrl wins: with imageUrl "" and a
        // picPath, picPath goes out as imageLocalUrl.
        if (shareData?.imageUrl.isNullOrEmpty()) {
            bundle.putString("imageLocalUrl", shareData?.picPath)
        } else {
            bundle.putString("imageUrl", shareData?.imageUrl)
        }
        bundle.putString("title", shareData?.title)
        bundle.putString("summary", shareData?.summary)
        bundle.putString("targetUrl", shareData?.targetUrl)
        bundle.putString("appName", "pick")
        tencent?.shareToQQ(this, bundle, listener)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the returned result to the SDK, which reports it through the listener, so the
        // activity toasts and finishes there.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareData = intent.getParcelableExtra(Launcher.KEY_DATA)
        // Covers a missing extra as well as a launch that did not come through createIntent.
        if (shareData == null) {
            finish()
            return
        }
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        shareToQQ()
    }

    companion object Launcher {
        private const val KEY_DATA = "extra_data"

        fun createIntent(context: Context, data: Data): Intent {
            val intent = Intent(context, QQEntryActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            return intent
        }
    }

    data class Data(
        val type: Int,
        val imageUrl: String?,
        val picPath: String?,
        val targetUrl: String?,
        val title: String?,
        val summary: String?,
    ) : Parcelable {
        /**
         * Builds a URL-image share with type PIC_FROM_URL and no local picPath.
         */
        constructor(imageUrl: String?, targetUrl: String?, title: String?, summary: String?) : this(
            PIC_FROM_URL,
            imageUrl,
            null,
            targetUrl,
            title,
            summary
        )

        override fun describeContents() = 0

        /**
         * The createFromParcel method of ShareDataCreator must read fields in exactly this order,
         * with the Int type first.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(type)
            dest.writeString(imageUrl)
            dest.writeString(picPath)
            dest.writeString(targetUrl)
            dest.writeString(title)
            dest.writeString(summary)
        }

        companion object {
            const val PIC_FROM_URL = 2
            const val PIC_FROM_PATH = 1
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = ShareDataCreator()
        }

        /**
         * Reads the six values in writeToParcel order, so changing either side alone shifts every
         * later field.
         */
        class ShareDataCreator : Parcelable.Creator<Data> {
            override fun createFromParcel(source: Parcel) =
                Data(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<Data>(size)
        }

    }
}
