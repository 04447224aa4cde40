/*
 * Shows a tip row whose ok and cancel buttons pass the user's choice to
 * NotificationListener.onToggle. Ok sends true and cancel sends false. The buttons are wired once,
 * in init, so the holder has no bind step. If the listener is null, or the context is not a live
 * Activity, neither button gets a click listener. After each callback, the click is also reported
 * through SensorsDataAutoTrackHelper.trackViewOnClick.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.status.listener.NotificationListener
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class NotificationTipViewHolder(
    itemView: View,
    private val listener: NotificationListener?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Keeps a non-null listener, and the tracking call runs after onToggle returns.
     */
    class OkClickListener : View.OnClickListener{
        private val listener:NotificationListener
        constructor(listener:NotificationListener){
            this.listener = listener
        }
        @SensorsDataInstrumented
        override fun onClick(v: View) {
            listener.onToggle(true)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }
    /**
     * Works like OkClickListener but passes false.
     */
    class CancelClickListener : View.OnClickListener{
        private val listener:NotificationListener
        constructor(listener:NotificationListener){
            this.listener = listener
        }
        @SensorsDataInstrumented
        override fun onClick(v: View) {
            listener.onToggle(false)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }
    /**
     * Runs once, at construction, so a recycled holder keeps the same listener for its whole life.
     */
    init {
        // Skip binding when the host activity is missing or already destroyed
        val tmp = itemView.context as? Activity
        val v = tmp?.takeIf { !it.isDestroyed }?.let {
            itemView
        }
        if (v != null) {
            listener?.apply {
                v.findViewById<View>(R.id.btn_cancel).setOnClickListener(
                    CancelClickListener(this)
                )
                v.findViewById<View>(R.id.btn_ok).setOnClickListener(
                    OkClickListener(this)
                )
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            notificationListener: NotificationListener?
        ): NotificationTipViewHolder {
            // The listener is fixed at creation and cannot be swapped later.
            return NotificationTipViewHolder(
                ViewUtils.inflate(
                    R.layout.notification_tip_list_item,
                    parent
                ), notificationListener
            )
        }
    }
}
