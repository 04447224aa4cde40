package app.config

import app.setting.notification.SettingStore

/**
 * Settings of the running build: the build type chosen in SwitchHostActivity, the API and OSS host and the
 * Sensors upload address of each build type, the HTTP body logging switch and the test mode.
 *
 * The hosts are settings, not code: the system property `pick.<buildType>.apiHost` /
 * `pick.<buildType>.ossHost`, else `pick.apiHost` / `pick.ossHost` for every build type (for example
 * `-Dpick.apiHost=http://127.0.0.1:8080/`). Logging is on with `-Dpick.httpLog=true`, the test mode
 * (synchronous schedulers) with `-Dpick.testMode=true`.
 */
object AppConfig {

    /**
     * The build type that SwitchHostActivity stores ("release", "preview", "debug" or "preview1");
     * "release" while none was chosen.
     */
    @JvmStatic
    fun getBuildType(): String = SettingStore.getHostBuildType().takeUnless { it.isNullOrEmpty() } ?: "release"

    /** Base URL of the API for the current build type; "" when no host is set. */
    @JvmStatic
    val apiHost: String
        get() = host("apiHost")

    /** OSS endpoint used when an upload token names none; "" when no host is set. */
    @JvmStatic
    val ossHost: String
        get() = host("ossHost")

    /** Where the Sensors SDK uploads events: `pick.<buildType>.sensorsUrl` / `pick.sensorsUrl`, else the Sensors server. */
    @JvmStatic
    val sensorsUrl: String
        get() = host("sensorsUrl").ifEmpty { "http://sensors.example:8006/sa?project=default&token=YOUR_SENSORS_TOKEN" }

    /** Whether HTTP bodies are logged. */
    fun isEnabled(): Boolean = java.lang.Boolean.getBoolean("pick.httpLog")

    /** Whether network results are delivered on the calling thread instead of the main thread. */
    fun isTestMode(): Boolean = java.lang.Boolean.getBoolean("pick.testMode")

    private fun host(name: String): String =
        System.getProperty("pick.${getBuildType()}.$name") ?: System.getProperty("pick.$name") ?: ""
}
