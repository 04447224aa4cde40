package cn.com.cybetix.pick

import android.Manifest
import app.config.AppConfig
import app.route.RouteNavigator
import backend.BackendServer
import cn.com.cybetix.pick.utils.AppUtils
import com.netease.nimlib.sdk.NimServer
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's application in tests and in the start command (it takes Test + the manifest's class name):
 * the app itself, pointed through AppConfig's host and Sensors settings at a fresh stand-in backend on 127.0.0.1.
 */
class TestPickApplication : PickApplication() {

    override fun onCreate() {
        BackendServer.stop()
        NimServer.reset()
        val host = BackendServer.start()
        System.setProperty("pick.apiHost", host)
        System.setProperty("pick.sensorsUrl", host + "sa?project=default")
        // A device grants this normal permission at install; the Sensors SDK sends nothing without it.
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Robolectric keeps static fields from one test to the next: take this test's application, forget the
        // last test's activities and the screen it last started (a repeat within a second is dropped).
        AppUtils.application = null
        AppUtils.getActivityStack().clear()
        RouteNavigator::class.java.getDeclaredField("lastLaunch").apply { isAccessible = true }.set(RouteNavigator, null)
        // It keeps the Sensors SDK too (one a process, as on a device; a second would share its task queue): send
        // that one to this test's stand-in.
        SensorsDataAPI.sharedInstance().setServerUrl(AppConfig.sensorsUrl)
        super.onCreate()
    }
}
