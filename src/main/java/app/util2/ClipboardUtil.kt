/*
 * Replaces the system clipboard's primary clip with the given plain text.
 */
package app.util2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Copies text to the system clipboard.
 */
object ClipboardUtil {

    @JvmStatic
    fun copyText(context: Context, text: String) {
        // Nothing is copied when the service is missing or is not a ClipboardManager.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("", text))
    }
}
