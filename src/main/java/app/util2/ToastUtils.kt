/*
 * Shows short toasts from any thread. Every entry point ends in showText, which drops null or
 * empty text, gives up when AppUtils has no application, and shows the toast at once on the main
 * thread or posts it there from any other.
 */
package app.util2

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import cn.com.cybetix.pick.utils.AppUtils

/**
 * Short toasts on the application context, from any thread. Empty text shows nothing.
 */
object ToastUtils {

    /**
     * Tied to the main looper, so toasts requested off the main thread are shown on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: String?) {
        showText(text)
    }

    @JvmStatic
    fun showText(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val context = AppUtils.getApplication() ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showMessage(text: String?) {
        showText(text)
    }

    /** Formats the text with the arguments first, when there are any. */
    @JvmStatic
    fun showFormat(text: String?, vararg args: Any?) {
        // With null text or no arguments the text is shown unformatted, so a lone message
        // containing % never reaches String.format.
        showText(if (text != null && args.isNotEmpty()) String.format(text, *args) else text)
    }

    @JvmStatic
    fun showTextResource(@StringRes resId: Int) {
        val context = AppUtils.getApplication() ?: return
        showText(context.getString(resId))
    }

    @JvmStatic
    fun showResource(@StringRes resId: Int) {
        showTextResource(resId)
    }
}
