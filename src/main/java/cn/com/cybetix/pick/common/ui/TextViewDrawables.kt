package cn.com.cybetix.pick.common.ui

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Puts the drawable at the end of the text and keeps the other compound drawables; null clears
 * the end slot.
 */
fun TextView.setRightDrawable(drawable: Drawable?) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
}

/** 0 clears the end slot. */
fun TextView.setRightDrawable(@DrawableRes resId: Int) {
    setRightDrawable(if (resId != 0) ContextCompat.getDrawable(context, resId) else null)
}

/**
 * Puts the drawable at the start of the text and keeps the other compound drawables; 0 clears the
 * start slot.
 */
fun TextView.setLeftDrawable(@DrawableRes resId: Int) {
    val drawables = compoundDrawablesRelative
    val drawable = if (resId != 0) ContextCompat.getDrawable(context, resId) else null
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3])
}
