package cn.com.cybetix.pick.common

import android.view.View

/**
 * Receives the clicks of a title bar's back, title and two function slots.
 */
interface TitleBarListener {
    fun onBackClickListener(v: View)

    fun onTitleClickListener(v: View)

    fun onFunClickListener(v: View)

    fun onFun2ClickListener(v: View)
}
