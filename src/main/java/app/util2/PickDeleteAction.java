/*
 * Bottom-sheet click handler that asks for confirmation before deleting. A click opens an alert
 * whose positive button gets a DeleteClickListener bound to this action and the clicked TextView,
 * and whose cancel button has no handler. The fields carry the disposable container, the pick and
 * the optional listener through to the consumers.
 */
package app.util2;

import android.widget.TextView;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.app.pick.entity.PickInfo;
import cn.com.cybetix.pick.widget.SBottomSheetDialog;
import cn.com.cybetix.pick.widget.dialog.AlertDialog;

public final class PickDeleteAction implements SBottomSheetDialog.Item.ItemClickListener {
    public final io.reactivex.disposables.CompositeDisposable disposable;
    public final PickInfo pickInfo;
    public final PickDialogs.OnDeleteListener listener;

    public PickDeleteAction(io.reactivex.disposables.CompositeDisposable disposable, PickInfo pickInfo, PickDialogs.OnDeleteListener listener) {
        this.disposable = disposable;
        this.pickInfo = pickInfo;
        this.listener = listener;
    }

    @Override
    public void onItemClick(TextView tv) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(tv.getContext());
        dialog.setMessage(R.string.act_delete_pick_msg);
        // Passing the TextView lets the error consumer obtain a Context later.
        dialog.setPositiveButton(R.string.act_delete, new DeleteClickListener(this, tv));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show2();
    }
}
