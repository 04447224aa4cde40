package app.util2

import android.graphics.Typeface

/**
 * Keeps the typeface the app's text views use, made once.
 */
object FontCache {

    private var defaultFont: Typeface? = null

    /** The app ships no font of its own, so this is the system's default typeface. */
    @JvmStatic
    fun loadDefaultFont(): Typeface? {
        return defaultFont ?: Typeface.DEFAULT.also { defaultFont = it }
    }
}
