package cn.com.cybetix.pick

import app.route.RouteNavigator
import backend.BackendServer
import cn.com.cybetix.pick.utils.AppUtils
import com.netease.nimlib.sdk.NimServer

/**
 * Robolectric's application in tests and in the start command (it takes Test + the manifest's class name):
 * the app itself, pointed through AppConfig's host setting at a fresh stand-in backend on 127.0.0.1.
 */
class TestPickApplication : PickApplication() {

    override fun onCreate() {
        BackendServer.stop()
        NimServer.reset()
        System.setProperty("pick.apiHost", BackendServer.start())
        // Robolectric keeps static fields from one test to the next: take this test's application, forget the
        // last test's activities and the screen it last started (a repeat within a second is dropped).
        AppUtils.application = null
        AppUtils.getActivityStack().clear()
        RouteNavigator::class.java.getDeclaredField("lastLaunch").apply { isAccessible = true }.set(RouteNavigator, null)
        super.onCreate()
    }
}
