/*
 * Success side of the delete subscription: it shows a toast, notifies the optional delete listener
 * with the deleted pick, then posts a ProfileUid event carrying the pick id on EventHub.
 */
package app.util2;

import app.profile.model.ProfileUid;
import event.hub.EventHub;

public class DeleteSuccessConsumer implements io.reactivex.functions.Consumer<Integer> {
    public final DeleteClickListener clickListener;

    public DeleteSuccessConsumer(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(Integer integer) throws Exception {
        ToastUtils.showText("pick已删除");
        // The listener may be null, in which case only the toast and event happen.
        if (clickListener.action.listener != null) {
            clickListener.action.listener.onDelete(clickListener.action.pickInfo);
        }
        EventHub.INSTANCE.post(new ProfileUid(clickListener.action.pickInfo.getPickId()));
    }
}
