package app.callback

/** Receives a number, such as the id of the user whose avatar was clicked. */
interface LongCallback {
    fun onResult2(value: Long)
}
