package app.util2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.app.account.entity.UserInfo

/**
 * View inflation and window (status bar, navigation bar) styling shared by the screens.
 */
object WindowUtils {

    /** Inflates the layout with the parent's layout params, without attaching it. */
    @JvmStatic
    fun inflate(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }

    @JvmStatic
    fun inflateLayout(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        return inflate(layoutId, parent)
    }

    /** Inflates the layout with no parent. */
    @JvmStatic
    fun inflateLayout(context: Context, @LayoutRes layoutId: Int): View {
        return LayoutInflater.from(context).inflate(layoutId, null)
    }

    /**
     * The app's default bars: a white status bar the window draws itself, with dark icons.
     */
    @JvmStatic
    fun applyStatusBarStyle(activity: Activity) {
        setStatusBarColorAndStyle(activity, Color.WHITE)
    }

    /** Dark status bar icons, for light status bar colours. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity) {
        setStatusBarIconsDark(activity.window, true)
    }

    @JvmStatic
    fun setNavigationBarColorDefault(activity: Activity) {
        setNavigationBarColor(activity, Color.WHITE)
    }

    /** Sets the status bar colour, with dark icons on a light colour and light icons on a dark one. */
    @JvmStatic
    fun setStatusBarColorAndStyle(activity: Activity, @ColorInt color: Int) {
        setStatusBarColor3(activity.window, color)
        setStatusBarStyleForColor(activity.window, color)
    }

    /**
     * Lets the content draw under a transparent status bar; the icons follow [color].
     */
    @JvmStatic
    fun setStatusBarColorTransparent(activity: Activity, @ColorInt color: Int) {
        setTransparentStatusBar(activity)
        setStatusBarStyleForColor(activity.window, color)
    }

    /** Lets the content draw under a transparent status bar. */
    @JvmStatic
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    @JvmStatic
    fun setNavigationBarColor(activity: Activity, @ColorInt color: Int) {
        setNavigationBarColor(activity.window, color)
    }

    /** A null window changes nothing. */
    @JvmStatic
    fun setNavigationBarColor(window: Window?, @ColorInt color: Int) {
        window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = color
    }

    /** A null colour changes nothing. */
    @JvmStatic
    fun setStatusBarColor3(window: Window, @ColorInt color: Int?) {
        color ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /** Dark status bar icons on a light colour, light icons on a dark one; null changes nothing. */
    @JvmStatic
    fun setStatusBarStyleForColor(window: Window, @ColorInt color: Int?) {
        color ?: return
        // A mostly transparent colour shows the content below, taken to be light.
        val light = Color.alpha(color) < 0x80 || ColorUtils.calculateLuminance(color) > 0.5
        setStatusBarIconsDark(window, light)
    }

    /** Scrolls to the top, jumping first when the list is further down than [threshold] items. */
    @JvmStatic
    fun scrollToTop(recyclerView: RecyclerView, threshold: Int) {
        val first = recyclerView.getChildAt(0)?.let { recyclerView.getChildAdapterPosition(it) } ?: 0
        if (first > threshold) {
            recyclerView.scrollToPosition(threshold)
        }
        recyclerView.smoothScrollToPosition(0)
    }

    /** The display size in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** The avatar picture's address, or the plain avatar address when there is no picture. */
    @JvmStatic
    fun getAvatarUrl(userInfo: UserInfo?): String? {
        return userInfo?.getDetailAvatar()?.photoUrl ?: userInfo?.avatar
    }

    @JvmStatic
    fun avatarUrl(userInfo: UserInfo?): String? = getAvatarUrl(userInfo)

    private fun setStatusBarIconsDark(window: Window, dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = if (dark) {
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
