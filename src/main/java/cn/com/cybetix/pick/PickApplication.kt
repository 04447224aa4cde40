package cn.com.cybetix.pick

import android.app.Application
import android.content.Intent
import android.util.Log
import app.chat.model.CustomAttachmentParser
import app.config.AppConfig
import app.net.RetrofitManager
import app.util2.AppBootstrap
import app.util2.JsonUtils
import cn.com.cybetix.pick.app.exceptions.JavaUncaughtExeptionShowActivity
import cn.com.cybetix.pick.utils.AppUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.msg.MsgService

/**
 * Sets up what the rest of the code reads as already set: the application for AppUtils and AppContext,
 * Rx, the JSON adapters, the API client on AppConfig's host, the IM client and the crash screen.
 */
open class PickApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppUtils.init(this)
        AppBootstrap.init()
        JsonUtils.registerAdapters()
        RetrofitManager.init2(AppConfig.apiHost)
        NIMClient.init(this, null, SDKOptions())
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachmentParser())
        installCrashHandler()
    }

    /** An uncaught exception on any thread opens the crash report screen with its stack trace. */
    private fun installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            Log.e("PickApplication", "uncaught", e)
            startActivity(Intent(this, JavaUncaughtExeptionShowActivity::class.java)
                .putExtra("exception_info", Log.getStackTraceString(e))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
