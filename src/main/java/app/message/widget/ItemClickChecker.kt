/*
 * Lets a RecyclerView holder decide which child view ids count as clickable; holders not
 * implementing ClickableHolder always report false.
 */
package app.message.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemClickChecker {

    fun check(holder: RecyclerView.ViewHolder, view: View): Boolean {
        return (holder as? ClickableHolder)?.isClickable(view.id) ?: false
    }

    interface ClickableHolder {
        fun isClickable(viewId: Int): Boolean
    }
}
