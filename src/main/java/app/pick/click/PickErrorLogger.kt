/*
 * Rx error consumer for repository calls: hands the error to ErrorHandler, then dismisses all
 * loading dialogs.
 */
package app.pick.click

import app.net.ErrorHandler
import app.ui.loading.LoadingDialogManager
import io.reactivex.functions.Consumer

object PickErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorHandler.handleError(throwable)
        LoadingDialogManager.dismissAll()
    }
}
