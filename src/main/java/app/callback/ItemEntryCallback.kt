package app.callback

import app.chat.model.SDMessage

/** Receives a chat message an action was taken on, with its list position. */
interface ItemEntryCallback {
    fun onItemEntry(position: Int, item: SDMessage)
}
