package cn.com.cybetix.pick.widget

import android.view.View

/**
 * Sets up a data view once it has been created.
 */
interface DataViewSetup {
    fun setupDataView(view: View?)
}
