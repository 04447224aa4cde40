package cn.com.cybetix.pick.common

import android.app.Activity
import androidx.annotation.ColorInt
import app.util2.WindowUtils

/** The app's default status bar; see [WindowUtils.applyStatusBarStyle]. */
fun Activity.applyStatusBarStyle() {
    WindowUtils.applyStatusBarStyle(this)
}

/** See [WindowUtils.setStatusBarColorAndStyle]. */
fun Activity.setStatusBarColorAndStyle(@ColorInt color: Int) {
    WindowUtils.setStatusBarColorAndStyle(this, color)
}
