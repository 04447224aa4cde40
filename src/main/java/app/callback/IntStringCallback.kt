package app.callback

/** Receives a position with a text, such as a card's action. */
interface IntStringCallback {
    fun onPair(position: Int, text: String?)
}
