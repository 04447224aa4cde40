package app.callback

import cn.com.cybetix.pick.app.main.message.entity.RecentMessage

/** Receives clicks on the rows of the recent-message list. */
interface RecentMessageCallback {
    /** The row at [position] was clicked; rows that are not a message give null. */
    fun onValueChanged(position: Int, message: RecentMessage?)

    /** The sender of the message at [position] was clicked. */
    fun onMessageResult(position: Int, userId: String?)
}
