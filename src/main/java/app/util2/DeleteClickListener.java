/*
 * Positive-button handler of the delete confirmation dialog. It starts the delete request for the
 * action's pick, adds the subscription to the action's CompositeDisposable so its owner can
 * dispose it, and routes the outcome to the success and error consumers, which read the action and
 * view back through this listener.
 */
package app.util2;

import android.content.DialogInterface;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.pick.list.data.PickRepository;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final PickDeleteAction action;
    public final TextView view;

    public DeleteClickListener(PickDeleteAction action, TextView view) {
        this.action = action;
        this.view = view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        action.disposable.add(PickRepository.INSTANCE
                .deletePick(action.pickInfo.getPickId()).subscribe(new DeleteSuccessConsumer(this), new DeleteErrorConsumer(this)));
        // The click is reported to the analytics helper only after the request is started.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
