// Stand-in for Anko 0.10 (org.jetbrains.anko): replaces the view property extensions (padding, textColor, textColorResource, textResource, singleLine, backgroundColor, backgroundColorResource, backgroundResource, backgroundDrawable, imageResource).
@file:Suppress("DEPRECATION")

package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

private const val WRITE_ONLY = "This property can only be set"

/**
 * Reading a write-only property throws UnsupportedOperationException in this stub, where Anko
 * throws its own AnkoException.
 */
private fun writeOnly(): Nothing = throw UnsupportedOperationException(WRITE_ONLY)

/** Same padding on all four sides. */
var View.padding: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setPadding(value, value, value, value)

var View.backgroundColor: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setBackgroundColor(resources.getColor(value))

var View.backgroundResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var TextView.textColor: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setTextColor(resources.getColor(value))

var TextView.textResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setText(value)

var TextView.singleLine: Boolean
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setSingleLine(value)

var ImageView.imageResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setImageResource(value)
