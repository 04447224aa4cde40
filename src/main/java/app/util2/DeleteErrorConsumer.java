/*
 * Error side of the delete subscription: it shows the failure using the Context of the TextView
 * held by the click listener.
 */
package app.util2;

import app.net.ErrorHandler;

public class DeleteErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    public final DeleteClickListener clickListener;

    public DeleteErrorConsumer(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        ErrorHandler.showError(clickListener.view.getContext(), throwable);
    }
}
