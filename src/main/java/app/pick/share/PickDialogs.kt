/*
 * Shows the sharing UI for pick activities. showShareDialog builds share arguments from the
 * current and picked entries and opens ShareBottomDialog, returning false when the context is not
 * a FragmentActivity. showCannotPickDialog shows an alert whose share button builds a self-pick
 * share from the activity's first two picks. ShareStateCallback records whether a share succeeded
 * on the PickInfo's needShowTenShare flag and then forwards the result to the caller's callback.
 */
package app.pick.share

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import app.share.ShareCallback
import app.pick.model.PickType

object PickDialogs {

    fun showShareDialog(pickInfo: PickInfo?,
                        wrapperPickInfo: WrapperPickInfo?,
                        pickedInfo: PickInfo?,
                        context: Context,
                        desc: String?,
                        callback: ShareCallback?): Boolean {
        val shareParams = ShareBottomDialog.createArguments(ShareBottomDialog.ShareParamsBuilder().apply {
            // -1L stands for a missing activity or pick id throughout these share parameters.
            setActivityId(wrapperPickInfo?.activityInfoWithPicks?.getActivityId() ?: -1L)
            setLayoutId(R.layout.layout_share_bottom_mt)
            setToastString(desc
                ?: "已PICK他 ${pickInfo?.continuePickCount} 次\n分享后可连续PICK")
            setPickIds(pickInfo?.pickId ?: -1L, pickedInfo?.pickId ?: -1L)
            asActivityType()
            setActivityInfo(wrapperPickInfo?.activityInfoWithPicks)
            setShareFrom(PickType.activityTenPick)
        }.build())
        (context as? FragmentActivity)?.apply {
            // apply returns the activity itself, so the elvis below returns false only when the
            // context is not a FragmentActivity.
            ShareBottomDialog.show(this, shareParams, shareCallback = ShareStateCallback(shareParams, pickInfo, callback))
        } ?: return false
        return true
    }

    fun showCannotPickDialog(context: Context, wrapperTitle: WrapperPickInfo?) {
        // Without activity data there is nothing to share, so no dialog is shown at all.
        val pickedInfo = wrapperTitle?.activityInfoWithPicks ?: return
        (context as? FragmentActivity)?.let { activity ->
            AlertDialog.Builder(context).apply {
                setMessage("无法自己 PICK 自己已参加的内容，快分享给好友，一起来 PICK 你吧")
                setPositiveButton("分享",
                    ShareClickListener(
                        activity, pickedInfo, context)
                )
                // CancelClickListener has an empty body, so this button adds no behaviour of its
                // own.
                setNegativeButton("取消", CancelClickListener)
            }.create()?.show()
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    class ShareStateCallback(
        shareParams: Bundle,
        private val info: PickInfo?,
        private val callback: ShareCallback?
    ) : ShareCallback {
        /**
         * Success clears needShowTenShare and failure sets it, so the flag stays true until a
         * share succeeds; the outer callback is told afterwards.
         */
        override fun onShareSuccess() {
            info?.needShowTenShare = false
            callback?.onShareSuccess()
        }

        override fun onShareFailure() {
            info?.needShowTenShare = true
            callback?.onShareFailure()
        }

    }

    class ShareClickListener(
        private val activity: FragmentActivity,
        private val pickedInfo: ActivityInfoWithPicks,
        context: Context
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            ShareBottomDialog.createArguments(ShareBottomDialog.ShareParamsBuilder().apply {
                setActivityId(pickedInfo.getActivityId())
                // The first two entries of pickList become the pick id pair in list order, and a
                // missing entry becomes -1L.
                val sortedPicks = pickedInfo.pickList
                setPickIds(
                    sortedPicks?.getOrNull(0)?.pickId ?: -1L,
                    sortedPicks?.getOrNull(1)?.pickId ?: -1L
                )
                asActivityType()
                setActivityInfo(pickedInfo)
                setShareFrom(PickType.selfPick)
            }.build()).apply {
                // No share callback is passed here, so the outcome of this share is not recorded
                // on any pick.
                ShareBottomDialog.show(activity, this)
            }
        }
    }
}
