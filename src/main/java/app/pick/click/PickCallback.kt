/*
 * Callbacks for pick list events. Only onPickClicked and onPickViewClicked must be implemented;
 * the rest default to doing nothing.
 */
package app.pick.click

import android.view.View
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

interface PickCallback {

    fun onActivityLoaded(activityInfoWithPicks: ActivityInfoWithPicks?) {

    }

    fun onPickClicked(
        position: Int,
        clicked: PickInfo?,
        wrapperPickInfo: WrapperPickInfo?,
        viewHolder: WeakReference<BaseViewHolder>
    )

    /**
     * Like onPickClicked, but also carries the tapped child view, whose reference may be null.
     */
    fun onPickViewClicked(
        position: Int,
        clicked: PickInfo?,
        wrapperPickInfo: WrapperPickInfo?,
        viewHolder: WeakReference<BaseViewHolder>,
        view: WeakReference<View>?
    )

    fun onReset() {

    }

    /**
     * Empty by default, so implementers override it only when they need binding events.
     */
    fun onWrapperBound(
        position: Int,
        wrapperPickInfo: WrapperPickInfo?,
        viewHolder: WeakReference<BaseViewHolder>
    ) {

    }
}
