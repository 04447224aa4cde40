package app.pick.click

import app.net.ErrorHandler
import app.ui.loading.LoadingDialogManager
import i.c.w.e_2

/**
 * Reports a failed request and dismisses every loading dialog so none stays open.
 */
object PickErrorLogger : e_2<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorHandler.handleError(throwable)
        LoadingDialogManager.dismissAll()
    }
}
