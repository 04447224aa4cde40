package cn.com.cybetix.pick.common

import androidx.annotation.DrawableRes

/**
 * Title and icon of one tab.
 */
data class TabItem(val title: String, @DrawableRes val iconRes: Int)
