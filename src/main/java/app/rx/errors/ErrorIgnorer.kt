package app.rx.errors

/** Posted on EventBus when the main screen's tab [tab] (counted from 1) is tapped again while shown. */
class ErrorIgnorer(val tab: Int)
