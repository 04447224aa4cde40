package cn.com.cybetix.pick.common

import androidx.annotation.DrawableRes

/**
 * A pager adapter that also supplies the icon of each tab; null means the tab has no icon.
 */
interface TabIconProvider {
    @DrawableRes
    fun getTabIcon(position: Int): Int?
}
