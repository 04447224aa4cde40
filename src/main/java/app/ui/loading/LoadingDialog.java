/*
 * Modal loading dialog with an optional message line and a main-thread handler for timed
 * dismissal; touching outside it does not close it. Every dismiss clears the handler's queue, so a
 * pending timed dismissal cannot close the dialog after it has been shown again.
 */
package app.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    public Handler handler = new Handler(Looper.getMainLooper());
    public WeakReference<View> contentView;

    public LoadingDialog(@NonNull Context context) {
        super(context, 2131820782);
        setContentView(getLayoutInflater().inflate(2131493012, null));
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        TextView tvContent = findViewById(2131296890);
        if (tvContent != null) {
            tvContent.setText(message);
            // A null or empty message hides the label rather than showing blank text.
            if (TextUtils.isEmpty(message)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Passing null removes every pending runnable, which cancels all timers set by
        // dismissDelayed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Nullable
    public View getContentView() {
        return contentView != null ? contentView.get() : null;
    }

    public void dismissDelayed(long delay) {
        // A zero or negative delay schedules nothing. Each positive call queues another timer, and
        // the first one to fire dismisses the dialog and clears the rest.
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delay);
        }
    }
}
