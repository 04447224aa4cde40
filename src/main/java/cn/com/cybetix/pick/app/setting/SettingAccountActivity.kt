/*
 * Shows the account settings screen: the user id and phone, plus WeChat and QQ rows that bind or
 * unbind each third-party account. onCreate wraps a StateLayout in a swipe-back container, then
 * loadBindStatus fetches the bindings and switches to the custom layout, whose builder fills the
 * rows through updateBindStatus. The flags wechatBound and qqBound are set only by
 * updateBindStatus, and they decide whether a row tap asks to unbind or starts a login. Login
 * results arrive as a ThirdPartyLoginData extra, through start or onNewIntent, and handleIntent
 * sends them to the server and repaints the rows from the reply. Every request is added to one
 * ActivityDisposable.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import account.entity.store.ThirdPartyLoginData
import account.api.AccountManager
import app.ui.state.StateLayout
import app.profile.api.UserRelationRepository
import app.net.ErrorHandler
import app.ui.loading.LoadingDialog
import app.util2.SpannableBuilder
import app.util2.ToastUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserBindApp
import cn.com.cybetix.pick.app.account.login.QQLoginEntryActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.SodaV7TextView
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class SettingAccountActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen. When data is given it goes under "extra_data", the key handleIntent
         * reads, so the screen binds that account after it is created.
         */
        fun start(context: Context, data: ThirdPartyLoginData? = null) {
            val intent = Intent(context, SettingAccountActivity::class.java)
            data?.let { intent.putExtra("extra_data", it) }
            context.startActivity(intent)
        }
    }

    /**
     * Last binding list from the server, null until a load succeeds. The custom layout builder
     * reads it, so it must be set before showCustom is called.
     */
    private var bindApps: List<UserBindApp>? = null
    /**
     * Whether WeChat is bound; it switches the row tap between the unbind dialog and a new auth
     * request.
     */
    private var wechatBound = false

    /**
     * Same role as wechatBound, for the QQ row.
     */
    private var qqBound = false

    private lateinit var rootLayout: StateLayout

    private lateinit var disposable: ActivityDisposable

    /**
     * Created lazily by showLoadingDialog and reused; each request hides it when it finishes, and
     * onDestroy dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null

    private lateinit var wxAPI: IWXAPI


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ui = AnkoContext.create(this)

        val layout = StateLayout()
        // Error view: an icon with a message above a retry label. A tap anywhere on the container
        // reruns loadBindStatus.
        layout.setErrorBuilder {
            with(AnkoContext.create(this)) {
                linearLayout {
                    layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                        .apply { gravity = Gravity.CENTER }
                    padding = dip(64)

                    textView {
                        layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                            .apply { gravity = Gravity.CENTER }
                        gravity = Gravity.CENTER
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty, 0, 0)
                        compoundDrawablePadding = dip(8)
                        text = "网络异常，加载失败"
                        textColorResource = R.color.colorPrimary
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                    }

                    textView {
                        layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                            .apply {
                                topMargin = dip(6)
                                gravity = Gravity.CENTER
                            }

                        text = "重试"
                        typeface = Typeface.DEFAULT_BOLD
                        textColorResource = R.color.colorBlack
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                    }
                }.apply {
                    setOnClickListener { loadBindStatus() }
                }
            }
        }
        // Runs whenever StateLayout builds the custom view, so the rows are repainted from the
        // stored bindApps each time. With a null or empty list the rows keep the layout's default
        // text.
        layout.setCustomLayout(R.layout.activity_setting_account) {
            val tvContent = findViewById<SodaV7TextView>(R.id.tv_content)!!
            tvContent.text = AccountManager.userId.toString()

            val tvMobile = findViewById<TextView>(R.id.tv_mobile)!!
            tvMobile.text = AccountManager.getUserPhone()

            if (!bindApps.isNullOrEmpty()) {
                bindApps?.forEach { app ->
                    updateBindStatus(app)
                }
            }


            // Bound: after confirmation, a request runs; on success the WeChat API is unregistered
            // and the row is marked unbound locally with platform type 1. Unbound: WeChat
            // authorization starts, but only if the WeChat app is installed.
            findViewById<LinearLayout>(R.id.layout_wechat)!!.setOnClickListener {
                if (wechatBound) {
                    AlertDialog.Builder(this).apply {
                        setMessage(R.string.message_unbind_wechat)
                        setPositiveButton("解除绑定") { _, _ ->
                            showLoadingDialog()
                            // The row changes only after the request succeeds. On failure the
                            // error goes to ErrorHandler and wechatBound stays true.
                            disposable.add(UserRelationRepository.checkLimit(1).subscribe({
                                loadingDialog?.hide()
                                // 微信解绑成功
                                wxAPI.unregisterApp()
                                updateBindStatus(UserBindApp(false, null, 1, 0L))
                            }, {
                                loadingDialog?.hide()
                                ErrorHandler.handleError(it)
                            }))
                        }
                        setNegativeButton(R.string.dialog_cancel, null)
                        show2()
                    }
                } else {
                    if (wxAPI.isWXAppInstalled) {
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        // WeChat returns the state value together with its auth response.
                        req.state = SettingAccountActivity::class.java.name
                        wxAPI.sendReq(req)
                    } else {
                        ToastUtils.showFormat("没有安装微信")
                    }
                }
            }


            // Same flow for QQ with platform type 5. When unbound, it launches
            // QQLoginEntryActivity instead of calling an SDK from here.
            findViewById<LinearLayout>(R.id.layout_qq)!!.setOnClickListener {
                if (qqBound) {
                    AlertDialog.Builder(this).apply {
                        setMessage(R.string.message_unbind_qq)
                        setPositiveButton("解除绑定") { _, _ ->
                            showLoadingDialog()
                            disposable.add(UserRelationRepository.checkLimit(5).subscribe({
                                loadingDialog?.hide()
                                updateBindStatus(UserBindApp(false, null, 5, 0L))
                            }, {
                                loadingDialog?.hide()
                                ErrorHandler.handleError(it)
                            }))
                        }
                        setNegativeButton(R.string.dialog_cancel, null)
                        show2()
                    }
                } else {
                    startActivity(
                        QQLoginEntryActivity.createIntent(
                            this,
                            2
                        )
                    )
                }
            }
        }
        // SodaSwipeBackLayout becomes the root, with the StateLayout view as its only child.
        val root = ui.ankoView({ SodaSwipeBackLayout(it) }, 0) {
            addView(layout.createView(ui))
        }

        setContentView(root)
        rootLayout = layout
        // disposable must exist before loadBindStatus adds to it. The row click handlers reach
        // wxAPI and disposable only once the custom view is shown, and by then both are set.
        disposable = ActivityDisposable(this)
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // Loads the binding list on every creation, recreation included.
        loadBindStatus()
        // A recreated activity gets the same launch intent again, so the intent is handled only on
        // a fresh start to avoid sending the same bind data twice.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    // The content view is built in onCreate
    override fun initViews() {
    }

    override val layoutId: Int? get() {
        return null
    }

    /**
     * Shows the loading state, then switches to the custom view on success. On failure
     * ErrorHandler shows the error and the error view with retry appears.
     */
    private fun loadBindStatus() {
        rootLayout.showLoading()
        disposable.add(UserRelationRepository.loadAllBindApps().subscribe({
            bindApps = it
            rootLayout.showCustom()
        }, {
            ErrorHandler.showError(this, it)
            rootLayout.showError()
        }))
    }

    /**
     * Keeps a single dialog instance so repeated requests reuse it instead of stacking new
     * dialogs.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests only hide the dialog, so it is dismissed here when the screen is destroyed.
        loadingDialog?.dismiss()
    }

    /**
     * A login result delivered to the running screen takes the same path as one that arrives at
     * launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Only platform types 1 and 5 touch the screen; other entries are ignored. A bound row shows
     * the name plus the nickname in brackets, built with SpannableBuilder in colorPrimary, and a
     * bound status label. An unbound row shows the plain name and a tap-to-bind label. Example:
     * UserBindApp(false, null, 5, 0L) resets the QQ row to "QQ" and sets qqBound to false.
     */
    private fun updateBindStatus(app: UserBindApp) {
        if (app.platformType == 1) { // wechat

            if (app.authEnable) {
                val tvWechat = findViewById<TextView>(R.id.tv_wechat)!!
                val sb = SpannableBuilder()
                sb.append("微信")
                sb.append(" （${app.nickname}）")
                sb.setColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                tvWechat.text = sb.build()

                val tvWeChatStatus = findViewById<TextView>(R.id.tv_wechat_status)!!
                tvWeChatStatus.text = "已绑定"
            } else {
                val tvWechat = findViewById<TextView>(R.id.tv_wechat)!!
                tvWechat.text = "微信"

                val tvWeChatStatus = findViewById<TextView>(R.id.tv_wechat_status)!!
                tvWeChatStatus.text = "点击绑定"
            }
            // The flag follows the server value whichever branch ran, so the next tap on the row
            // picks the matching action.
            wechatBound = app.authEnable

        } else if (app.platformType == 5) { // qq

            if (app.authEnable) {
                val tvQQ = findViewById<TextView>(R.id.tv_qq)!!
                val sb = SpannableBuilder()
                sb.append("QQ")
                sb.append(" （${app.nickname}）")
                sb.setColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                tvQQ.text = sb.build()

                val tvQQStatus = findViewById<TextView>(R.id.tv_qq_status)!!
                tvQQStatus.text = "已绑定"
            } else {
                val tvQQ = findViewById<TextView>(R.id.tv_qq)!!
                tvQQ.text = "QQ"

                val tvQQStatus = findViewById<TextView>(R.id.tv_qq_status)!!
                tvQQStatus.text = "点击绑定"
            }

            qqBound = app.authEnable
        }
    }


    private fun handleIntent(intent: Intent?) {
        // The extra counts only if it carries a non-empty code or a non-null access token;
        // otherwise nothing is sent and no dialog appears.
        val data = intent?.getParcelableExtra<ThirdPartyLoginData>("extra_data")?.takeIf {
            !it.code.isNullOrEmpty() || it.accessToken != null
        }
        data?.let {
            showLoadingDialog()
            // Type 1 binds WeChat with the auth code, anything else binds QQ with the access token
            val observer = if (it.type == 1) {
                UserRelationRepository.loadBindApps(it.code)
            } else {
                UserRelationRepository.loadQQBindApps(it.accessToken)
            }
            disposable.add(observer.subscribe({
                loadingDialog?.hide()
                // The response replaces the stored list, so rows rebuilt later show the new
                // binding. On a cold start the rows may not exist yet; showCustom builds them.
                bindApps = it
                rootLayout.showCustom()
                if (!bindApps.isNullOrEmpty()) {
                    bindApps?.forEach { app ->
                        updateBindStatus(app)
                    }
                }
            }, {
                // On failure bindApps and the rows keep their previous state, and ErrorHandler
                // reports the error.
                loadingDialog?.hide()
                ErrorHandler.handleError(it)
            }))
        }
    }
}
