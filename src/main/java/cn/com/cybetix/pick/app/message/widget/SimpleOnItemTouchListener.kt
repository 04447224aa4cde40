package cn.com.cybetix.pick.app.message.widget

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Simple item touch listener for recyclerview.
 * In this listener, all kinds of touch event will be handled in its children views.
 *
 */
abstract class SimpleOnItemTouchListener : RecyclerView.OnItemTouchListener {

    private val listener by lazy { SimpleOnGestureListener(this) }

    private var gestureDetector: GestureDetectorCompat? = null

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (gestureDetector == null) {
            // The detector is created on the first event because it needs the RecyclerView's
            // context.
            gestureDetector = GestureDetectorCompat(rv.context, listener)
        }
        // The dispatch paths clear recyclerView after use, so it is set again before every event
        // is fed to the detector.
        listener.setRecyclerView(rv)
        // The detector reports false for an UP that was not recognised as a tap, such as after the
        // finger left the tap region or after a long press. finishPress then decides whether the
        // press still counts as a tap.
        if (gestureDetector?.onTouchEvent(e) == false) {
            // judge the single tap up event for children views of recycler view.
            if (e.actionMasked == MotionEvent.ACTION_UP) {
                listener.finishPress(e)
            }
        }
        // Returning false never claims the stream, so children and RecyclerView's own scrolling
        // still receive every event.
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (gestureDetector == null) {
            gestureDetector = GestureDetectorCompat(rv.context, listener)
        }
        listener.setRecyclerView(rv)
        gestureDetector?.onTouchEvent(e)
    }

    /**
     * Called when user taps a child view in recycler view.
     * Only single tap up events are dispatched here; long press goes to [onChildLongPress].
     *
     * @param viewHolder The tapped child view holder.
     * @param view The real child view under the event.
     * @param e The trigger motion event.
     *
     * @return True if single tap handled, false otherwise.
     */
    open fun onChildTouch(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent): Boolean {
        return false
    }

    /**
     * Like [onChildTouch], but this function will be triggered when user perform at long press.
     */
    open fun onChildLongPress(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent) {
    }

    /**
     * 私有Listener，用来检测recycler view的单点击与长按事件，并分发出去。
     */
    private class SimpleOnGestureListener(
        val listener: SimpleOnItemTouchListener
    ) : GestureDetector.SimpleOnGestureListener() {
        private var down: Boolean = false
        private var recyclerView: RecyclerView? = null
        private var pressed: Boolean = false
        private var showPressTime = 0L
        private var touchedView: View? = null

        fun setRecyclerView(rv: RecyclerView?) {
            recyclerView = rv
        }

        override fun onDown(event: MotionEvent?): Boolean {
            if (event != null) {
                down = true
                touchedView = recyclerView?.findChildViewUnder(event.x, event.y)
            }
            return false
        }

        override fun onLongPress(event: MotionEvent?) {
            if (event != null) {
                // Long presses are only dispatched while the list is idle, so a press that stops a
                // scroll or fling is ignored.
                recyclerView?.takeIf { it.scrollState == RecyclerView.SCROLL_STATE_IDLE }
                    ?.let { rv ->
                        rv.findChildViewUnder(event.x, event.y)?.let { view ->
                            rv.getChildViewHolder(view)?.let {
                                findLongPressTarget(it, event, listener)
                            }
                        }
                    }
                recyclerView = null
            }
        }

        // Records when the press was shown; marks it pressed only if the down landed on a child view.
        override fun onShowPress(event: MotionEvent?) {
            // This timestamp starts the 200 ms window that finishPress checks.
            showPressTime = System.currentTimeMillis()
            if (down && touchedView != null) {
                pressed = true
            }
        }

        override fun onSingleTapUp(event: MotionEvent?): Boolean {
            if (event != null) {
                // Taps are only dispatched while the list is idle, so a touch that stops a scroll
                // or fling does not click an item.
                recyclerView?.takeIf { it.scrollState == RecyclerView.SCROLL_STATE_IDLE }?.let { rv ->
                    rv.findChildViewUnder(event.x, event.y)?.let { view ->
                        rv.getChildViewHolder(view)?.let {
                            findTouchTarget(it, event, listener)
                        }
                    }
                }
                recyclerView = null
            }
            // Returning true makes the detector report the UP as handled, so finishPress is
            // skipped and the tap is not dispatched twice.
            return true
        }

        /**
         * Judge and dispatch the event when it is 'single tap up'.
         */
        fun finishPress(event: MotionEvent) {
            // This fallback tap needs three things: the list is idle, the press was shown less
            // than 200 ms ago, and the down landed on a child. Because showPressTime is reset to 0
            // after each gesture, a stale press never passes.
            if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE &&
                System.currentTimeMillis() - showPressTime < 200 && pressed
            ) {
                onSingleTapUp(event)
                // Clears the pressed state on the view found at down, since the fallback path
                // bypasses the normal release.
                touchedView?.isPressed = false
            }
            recyclerView = null
            down = false
            pressed = false
            showPressTime = 0L
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return false
        }

        /**
         * Only check touch target. If it is a view group, search recursively for any children that are visible.
         *
         * @param holder The view holder of the touched item.
         * @param event Trigger event.
         */
        private fun findTouchTarget(
            holder: RecyclerView.ViewHolder,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            val itemView = holder.itemView
            if (!itemView.isShown) return false

            return if (itemView is ViewGroup) {
                searchTouchInGroup(holder, itemView, event, listener)
            } else {
                dispatchTouchToView(holder, itemView, event, listener)
            }
        }

        private fun searchTouchInGroup(
            holder: RecyclerView.ViewHolder,
            group: ViewGroup,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            if (!group.isShown) return false

            // Search for children in this group that contain the finger.
            for (i in 0..(group.childCount - 1)) {
                val child = group.getChildAt(i)
                if (child != null) {
                    // Contain child group, try to find the farthest view we can search.
                    if (child is ViewGroup) {
                        if (searchTouchInGroup(holder, child, event, listener)) {
                            return true
                        }
                    }

                    // If onChildTouch returns false, the search continues, so enclosing views can
                    // still take the tap.
                    if (child !is ViewGroup && dispatchTouchToView(holder, child, event, listener)) {
                        return true
                    }
                }
            }

            // Finally, test the group view.
            return dispatchTouchToView(holder, group, event, listener)
        }

        private fun dispatchTouchToView(
            holder: RecyclerView.ViewHolder,
            view: View,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            if (!view.isShown) return false

            if (isEventInside(view, event)) {
                return listener.onChildTouch(holder, view, event)
            }
            return false
        }

        private fun findLongPressTarget(
            holder: RecyclerView.ViewHolder,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            val itemView = holder.itemView
            if (!itemView.isShown) return false

            return if (itemView is ViewGroup) {
                searchLongPressInGroup(holder, itemView, event, listener)
            } else {
                notifyLongPressIfHit(holder, itemView, event, listener)
            }
        }

        private fun searchLongPressInGroup(
            holder: RecyclerView.ViewHolder,
            group: ViewGroup,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            if (!group.isShown) return false

            for (i in 0..(group.childCount - 1)) {
                val child = group.getChildAt(i)
                if (child != null) {
                    if (child is ViewGroup) {
                        if (searchLongPressInGroup(holder, child, event, listener)) {
                            return true
                        }
                    }

                    // The first view hit ends the search, since onChildLongPress has no result to
                    // decline with.
                    if (notifyLongPressIfHit(holder, child, event, listener)) {
                        return true
                    }
                }
            }
            // The item's top-level group itself is never offered a long press, only its
            // descendants.
            return false
        }

        private fun notifyLongPressIfHit(
            holder: RecyclerView.ViewHolder,
            view: View,
            event: MotionEvent,
            listener: SimpleOnItemTouchListener
        ): Boolean {
            if (!view.isShown) return false

            if (isEventInside(view, event)) {
                listener.onChildLongPress(holder, view, event)
                return true
            }
            return false
        }

        private fun isEventInside(view: View?, event: MotionEvent): Boolean {
            view ?: return false
            if (!view.isShown) return false

            val loc = IntArray(2)
            view.getLocationOnScreen(loc)

            // Raw screen coordinates are compared with the on-screen location, and the edges are
            // inclusive. For example, a 50x40 view at (100, 200) accepts rawX from 100 to 150 and
            // rawY from 200 to 240.
            return !(event.rawX < loc[0]
                    || event.rawX > (loc[0] + view.width)
                    || event.rawY < loc[1]
                    || event.rawY > (loc[1] + view.height))
        }
    }
}
