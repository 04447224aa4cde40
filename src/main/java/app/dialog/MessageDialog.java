/*
 * Builds and shows a message dialog with an icon, a title and confirm and cancel buttons.
 * DialogBuilder collects the texts, the icon setting and the listener. create() then inflates the
 * dialog_message layout, binds the views, copies the settings in and sizes the content container.
 * Either button dismisses the dialog, then notifies the DialogListener, then reports the click to
 * the Sensors analytics helper. create() must run bindViews after setContentView, and applyType
 * after bindViews, because both read views found in the inflated layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.cybetix.pick.R;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MessageDialog extends Dialog {

    public enum DialogType {
        Alert, Confirm
    }

    public TextView titleView;
    public TextView cancelView;
    public TextView confirmView;
    public DialogListener listener;
    public ImageView iconView;

    public MessageDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog fall back to its default dialog theme.
        this(context, 0);
    }

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Must be called after setContentView; otherwise findViewById returns null and the
     * setOnClickListener calls below throw.
     */
    public final void bindViews() {
        iconView = findViewById(R.id.iv_icon);

        titleView = findViewById(R.id.tv_title);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed even when no listener is set, so both buttons close it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Reads cancelView, so it must run after bindViews; only the cancel button's visibility is
     * changed here.
     */
    public final void applyType(DialogType type) {
        if (type == DialogType.Confirm) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects dialog settings with defaults, so create() works even when no setter is called:
     * Alert type, icon shown, and the built-in title and button labels.
     */
    public static class DialogBuilder {
        public Context context;
        public DialogListener listener;
        public int iconRes = 2131624156;
        public String title = "提示";
        public String confirmText = "确认";
        public String cancelText = "取消";

        public DialogType type = DialogType.Alert;
        public boolean hideIcon = false;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder title(String text) {
            this.title = text;
            return this;
        }

        public DialogBuilder hideIcon(boolean hide) {
            this.hideIcon = hide;
            return this;
        }


        /**
         * Null or empty texts keep the current labels, e.g. setButtons("OK", null, l) changes only
         * the confirm text. The listener is replaced every time, so passing null clears one set
         * earlier.
         */
        public DialogBuilder setButtons(String confirm, String cancel, DialogListener listener) {
            if (!TextUtils.isEmpty(confirm)) {
                this.confirmText = confirm;
            }
            if (!TextUtils.isEmpty(cancel)) {
                this.cancelText = cancel;
            }

            this.listener = listener;
            return this;
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(context);
            // The layout must be inflated first, because bindViews and the findViewById below look
            // up views in it.
            dialog.setContentView(R.layout.dialog_message);
            dialog.bindViews();

            dialog.titleView.setText(this.title);
            dialog.cancelView.setText(cancelText);
            dialog.confirmView.setText(confirmText);
            dialog.listener = listener;
            dialog.applyType(type);


            ViewGroup group = dialog.findViewById(R.id.ll_message_dialog);
            // The cast assumes the container's parent is a FrameLayout; the width is the same
            // whatever the icon setting.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) group.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(2131165268);

            // Hiding the icon also switches the container to a different fixed height dimension
            // than the one used when the icon is shown.
            if (hideIcon) {
                dialog.iconView.setVisibility(View.GONE);
                layoutParams.height = context.getResources().getDimensionPixelSize(2131165267);
            } else {
                dialog.iconView.setVisibility(View.VISIBLE);
                dialog.iconView.setImageResource(iconRes);
                layoutParams.height = context.getResources().getDimensionPixelSize(2131165266);
            }

            // Setting the params back makes the view request a new layout, so the changed width
            // and height take effect.
            group.setLayoutParams(layoutParams);
            return dialog;
        }
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

}
