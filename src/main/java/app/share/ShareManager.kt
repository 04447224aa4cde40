/*
 * Shares pages to WeChat and QQ through their SDKs. WeChat shares go through shareWebpage(), which
 * hands sendWeChatMessage() a factory for the message. The factory runs only after storage
 * permission is granted and the WeChat app is found installed. QQ shares start QQEntryActivity
 * only when QQ is installed. When the app is not installed, either path shows a toast instead.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import app.util2.ToastUtils
import bitmap.io.BitmapSaver
import cn.com.cybetix.pick.app.share.QQEntryActivity
import cn.com.cybetix.pick.app.share.ShareInfo
import cn.com.cybetix.pick.sys.PermissionModel
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

object ShareManager {
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    private const val QQ_APP_ID = "YOUR_QQ_APP_ID"

    /**
     * Registers the app id with the WeChat client; the send path creates its own API instance for
     * each share.
     */
    fun registerWeChat(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID)
        api.registerApp(WECHAT_APP_ID)
    }

    fun shareToWeChatSession(activity: FragmentActivity, icon: Bitmap, title: String?, desc: String?, url: String?) {
        // Session sends to a single chat and Timeline posts to Moments; both go through the same
        // path.
        shareWebpage(activity, icon, title, desc, url, SendMessageToWX.Req.WXSceneSession)
    }

    fun shareToWeChatTimeline(activity: FragmentActivity, icon: Bitmap, title: String?, desc: String?, url: String?) {
        shareWebpage(activity, icon, title, desc, url, SendMessageToWX.Req.WXSceneTimeline)
    }

    private fun shareWebpage(activity: FragmentActivity, bitmap: Bitmap, title: String?, desc: String?, url: String?, scene: Int) {
        sendWeChatMessage(activity, scene) {
            val webpage = WXWebpageObject().apply {
                webpageUrl = url
            }
            WXMediaMessage(webpage).apply {
                this.title = title
                this.description = desc
                // The thumbnail is scaled to 150×150 and encoded as PNG bytes into thumbData.
                val thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                thumbData = BitmapSaver.toPngBytes(thumb, true)
            }
        }
    }

    private fun sendWeChatMessage(activity: FragmentActivity, scene: Int, messageFactory: () -> WXMediaMessage) {
        PermissionModel(activity).requestPermissions(*PermissionModel.storagePermissions) {
            granted {
                val wxApi = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, false)
                if (wxApi.isWXAppInstalled()) {
                    val req = SendMessageToWX.Req().apply {
                        // The timestamp gives each request a distinct transaction id.
                        transaction = "soda_" + System.currentTimeMillis()
                        // messageFactory runs here, so bitmap scaling and encoding happen only for
                        // a request that is actually sent.
                        message = messageFactory()
                        this.scene = scene
                    }
                    wxApi.sendReq(req)
                } else {
                    ToastUtils.showFormat("没有安装微信")
                }
                if (wxApi == null) {
                    ToastUtils.showFormat("分享失败")
                }
            }
        }
    }

    fun shareToQQ(context: Context, shareInfo: ShareInfo) {
        // The arguments are positional, and their order must match Data's constructor: icon,
        // share url, title, description.
        val shareData = QQEntryActivity.Data(
                shareInfo.iconUrl,
                shareInfo.shareUrl,
                shareInfo.qqTitle,
                shareInfo.qqDesc
        )
        launchQQShare(context, shareData)
    }

    private fun launchQQShare(context: Context, shareData: QQEntryActivity.Data) {
        // A Tencent instance is created on each call to check that QQ is installed before
        // QQEntryActivity is started.
        val tencent = Tencent.createInstance(QQ_APP_ID, context)
        if (tencent.isQQInstalled(context)) {
            val intent = QQEntryActivity.createIntent(context, shareData)
            context.startActivity(intent)
        } else {
            ToastUtils.showFormat("没有安装QQ")
        }
    }
}
