/*
 * A text span that sends both click paths to one listener, along with the link's type and text.
 * onClick passes a null MotionEvent, while notifyTouch, called from LinkTouchMovement on release,
 * passes the real event. openUrl is a separate helper that builds a VIEW intent from a scheme plus
 * text.
 */
package app.util2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ClickableLinkSpan(val type: Int, val text: String, var listener: OnLinkClickListener?) : ClickableSpan() {
    interface OnLinkClickListener {
        fun onLinkClick(widget: View, type: Int, text: String, motionEvent: MotionEvent?)
    }

    companion object {
        fun openUrl(context: Context, scheme: String, text: String) {
            val uri = Uri.parse(scheme.toLowerCase() + text)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no installed app handles the Uri, the attempt is logged and otherwise
                // ignored.
                Log.w("ClickableLinkSpan", "Activity was not found for intent, " + intent.toString())
            }
        }
    }


    fun notifyTouch(widget: View, e: MotionEvent) {
        listener?.onLinkClick(widget, type, text, e)
    }

    @SensorsDataInstrumented
    override fun onClick(widget: View) {
        listener?.run {
            onLinkClick(widget, type, text, null)
        }
        // The tracking call runs even when listener is null.
        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
    }

}
