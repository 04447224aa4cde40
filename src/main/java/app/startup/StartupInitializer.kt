package app.startup

import app.net.SignatureInterceptor

/**
 * The common request parameters (platform, OS and app version, device) that a web page asks for.
 */
class StartupInitializer {
    @Transient
    private val common = SignatureInterceptor.buildCommonParams()

    val platform: String? = common["platform"]
    val os_ver: String? = common["os_ver"]
    val device_model: String? = common["device_model"]
    val app_ver: String? = common["app_ver"]
    val loginImei: String? = common["loginImei"]
    val android_id: String? = common["android_id"]
}
