/*
 * Shows a list of strings in an anchored ListPopupWindow and reports the tapped row's position.
 * The popup and its adapter are built lazily on first use, with the adapter attached once.
 * setItems swaps the adapter's list, show positions the popup, and a click dismisses the popup
 * before calling back.
 */
package app.message.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import app.core.callback.ValueCallback2
import cn.com.cybetix.pick.R

class MoreListPopupWindow(context: Context) {

    private val adapter by lazy { ListAdapter() }
    private val popupWindow: ListPopupWindow by lazy {
        ListPopupWindow(context, null, com.google.android.material.R.attr.listPopupWindowStyle).apply {
            setContentWidth(context.resources.getDimensionPixelSize(R.dimen.popup_window_width))
            setAdapter(adapter)
        }
    }

    fun setItems(items: ArrayList<String>) {
        adapter.setItems(items)
    }

    /**
     * Offsets are truncated toward zero, so 12.7f becomes 12 pixels.
     */
    fun show(anchorView: View, offsetX: Float, offsetY: Float) {
        popupWindow.anchorView = anchorView
        popupWindow.verticalOffset = offsetY.toInt()
        popupWindow.horizontalOffset = offsetX.toInt()
        popupWindow.animationStyle = R.style.MorePopupWindowStyle
        popupWindow.setDropDownGravity(Gravity.CENTER)
        popupWindow.show()
    }

    fun setItemClickListener(listener: ValueCallback2<Any>) {
        // The row position is passed as the value, and the second argument is always null.
        popupWindow.setOnItemClickListener { parent, view, position, id ->
            dismiss()
            listener.onValueChanged(position, null)
        }
    }

    fun setDismissListener(listener: () -> Unit) {
        popupWindow.setOnDismissListener(listener)
    }

    /**
     * Clearing the item listener here means a listener set earlier no longer fires after
     * dismissal, so call setItemClickListener again before the next show to keep receiving clicks.
     */
    fun dismiss() {
        popupWindow.setOnItemClickListener(null)
        popupWindow.dismiss()
    }

    private class ListAdapter : BaseAdapter() {

        private var items: ArrayList<String>? = null

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return items?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return items?.get(position)
        }

        /**
         * Recycled views are reused as they are and must be TextViews. Building a new view needs a
         * non-null parent, otherwise !! throws.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return (convertView ?: parent?.context?.let { context ->
                TextView(context).apply {
                    // This is 16dp in pixels: at density 2.0 it is 32 px on every side.
                    val padding = (16 * context.resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                    gravity = Gravity.NO_GRAVITY
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    setTextColor(Color.BLACK)
                    setBackgroundColor(Color.WHITE)
                }
            }!!).also { itemView ->
                (itemView as TextView).text = items?.get(position)
            }
        }

        fun setItems(items: ArrayList<String>) {
            this.items = items
        }
    }
}
