package cn.com.cybetix.pick.widget

import android.view.View

/**
 * A screen that hosts a data view and sets it up once it exists.
 */
interface DataViewHost {
    fun setupDataView(view: View?)
}
