package cn.com.cybetix.pick.common

import android.graphics.drawable.Drawable

/**
 * Default look shared by title bars: drawables, colours and text sizes. A null value leaves the
 * title bar's own default.
 */
interface TitleBarStyle {
    val backDrawable: Drawable?
    val funDrawable: Drawable?
    val fun2Drawable: Drawable?
    val leftColor: Int?
    val titleColor: Int?
    val funColor: Int?
    val fun2Color: Int?
    val leftTextSize: Float?
    val titleTextSize: Float?
    val funTextSize: Float?
    val fun2TextSize: Float?
}
