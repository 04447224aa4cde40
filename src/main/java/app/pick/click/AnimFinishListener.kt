/*
 * Callback for when a pick animation ends. Views and holders arrive as weak references, so get()
 * may return null.
 */
package app.pick.click

import android.view.View
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

interface AnimFinishListener {

    fun onAnimFinish(
        view: WeakReference<View>,
        pickInfo: PickInfo?,
        viewHolder: WeakReference<BaseViewHolder>? = null,
        position: Int = 0
    )
}
