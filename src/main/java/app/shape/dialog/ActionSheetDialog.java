/*
 * Sets up a bottom-sheet style dialog from a fixed theme, layout, background and window animation,
 * and offers helpers that act on the inherited dialog and recyclerView once they exist.
 * initContentView builds the dialog and keeps a reference to the message view. show, refreshList,
 * setMessage and setContentMargins do nothing while the objects they need are still null.
 */
package app.shape.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.widget.SBottomSheetDialog;

import app.util2.ScreenUtils;

/**
 * 带item列表的Dialog
 */

public class ActionSheetDialog extends SBottomSheetDialog {
    public ActionSheetDialog(Context context) {
        super(context);
    }

    public TextView messageView;

    @Override
    public void initContentView(Context context) {
        // The numeric arguments are resource ids. Inflating with attachToRoot false uses container
        // only for layout params and does not add the view to it.
        dialog = new AppCompatDialog(context, 2131820762);
        View content = dialog.getLayoutInflater()
                .inflate(2131492953, container, false);
        messageView = content.findViewById(R.id.message);
        content.setBackgroundResource(2131230964);
        // ScreenUtils converts the 340dp minimum width to pixels.
        content.setMinimumWidth(ScreenUtils.dpToPx(340.0f));
        dialog.setContentView(content);
        // Window animations are set only when the dialog has a window.
        if(dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(2131821098);
    }

    @Override
    public void show() {
        if(dialog != null)
            dialog.show();
    }

    public void refreshList() {
        // Rebinds every item of the inherited list; nothing happens before an adapter is attached.
        if(recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setMessage(CharSequence message) {
        // A null message is ignored, so the earlier text stays.
        if(messageView != null && message != null)
            messageView.setText(message);
    }

    public void setContentMargins(int left, int top, int right, int bottom) {
        if(recyclerView != null){
            recyclerView.getContext();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // The arguments are dp values. Margins are written into the existing params only when
            // they are LinearLayout params; otherwise nothing changes.
            if(params instanceof LinearLayout.LayoutParams){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                layoutParams.leftMargin = ScreenUtils.dpToPx(left);
                layoutParams.rightMargin = ScreenUtils.dpToPx(right);
                layoutParams.topMargin = ScreenUtils.dpToPx(top);
                layoutParams.bottomMargin = ScreenUtils.dpToPx(bottom);
            }
        }
    }
}
