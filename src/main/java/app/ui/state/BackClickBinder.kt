/*
 * Makes a view's click call the activity's onBackPressed, unless the activity is already
 * destroyed.
 */
package app.ui.state

import android.app.Activity
import android.view.View

fun <T : View> Activity.setOnBackClickListener(view: T) {
    view.setOnClickListener {
        val act = if (isDestroyed) null else this
        act?.onBackPressed()
    }
}
