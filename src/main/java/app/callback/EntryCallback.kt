package app.callback

import app.chat.model.SDMessage

/** Receives a chat message an action was taken on. */
interface EntryCallback {
    fun onEntry(entry: SDMessage)
}
