package app.json

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * What an intent is started from: a plain Context, an Activity or a Fragment.
 */
class ContextHolder(private val context: Context?, val fragment: Fragment? = null) {

    /** The context when it is an Activity, else null. */
    val activity: Activity?
        get() = context as? Activity

    fun context(): Context? = context ?: fragment?.context
}
