/*
 * Shows an alert dialog with optional title, message, icon and two buttons. The Builder collects
 * options as plain fields, and create() fills a freshly inflated dialog_alert layout from them.
 * Clicks never call listeners directly. setPositiveButton and setNegativeButton store a Message
 * for ButtonHandler, and each click sends a copy of it followed by a dismiss message, so the
 * listener is handled before the dialog is dismissed, both through the same handler queue. The
 * static getters give the Builder access to the views bound in bindViews.
 */
package cn.com.cybetix.pick.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.task.BackgroundTaskRunner;
import app.util2.WindowUtils;
import cn.com.cybetix.pick.R;

import java.lang.ref.WeakReference;

public class AlertDialog extends AppCompatDialog implements DialogInterface {
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;

    /**
     * Template messages whose what is the BUTTON_* constant and whose obj is the listener; they
     * stay null until a non-null listener is registered, and then a click only dismisses.
     */
    public Message positiveMessage;
    public Message negativeMessage;
    public ButtonHandler handler;


    public AlertDialog(Context context) {
        this(context, R.style.AppTheme_AlertDialog);
    }

    /**
     * The content view must be set before bindViews, because findViewById searches it.
     * ButtonHandler is created here, so it is tied to the Looper of the thread that constructs the
     * dialog; on a thread without a Looper the Handler constructor throws.
     */
    public AlertDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_alert);
        handler = new ButtonHandler(this);
        bindViews();

    }

    public final void bindViews() {
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        positiveButton = findViewById(R.id.positive);
        negativeButton = findViewById(R.id.negative);
        // Both buttons go through onPositiveClick/onNegativeClick, which only queue messages, and
        // then pass the clicked view to trackViewOnClick.
        positiveButton.setOnClickListener((v) -> {
            onPositiveClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        negativeButton.setOnClickListener((v) -> {
            onNegativeClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * A copy is sent because a Message is recycled by its Looper after dispatch and cannot be sent
     * twice, so the stored template stays usable for later clicks. The dismiss message is queued
     * after it on the same handler, so the listener runs first.
     */
    public void onPositiveClick() {
        if (positiveMessage != null) {
            Message.obtain(positiveMessage).sendToTarget();
        }
        handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, this)
                .sendToTarget();
    }

    /**
     * A null listener leaves the button dismiss-only. Once a message exists, later calls are
     * ignored, so the first non-null listener registered wins.
     */
    public void setPositiveButton(final OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (positiveMessage == null) {
            positiveMessage = handler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                    listener);
        }
    }


    /**
     * Mirrors onPositiveClick for BUTTON_NEGATIVE: the listener copy is queued first, then the
     * dismissal.
     */
    public void onNegativeClick() {
        if (negativeMessage != null) {
            Message.obtain(negativeMessage).sendToTarget();
        }
        handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, this).sendToTarget();
    }

    public void setNegativeButton(final OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (negativeMessage == null) {
            negativeMessage = handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                    listener);
        }
    }

    /**
     * Dispatches on Message.what. BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2) call the
     * OnClickListener in obj with the dialog from dialogRef, so they cannot clash with
     * MSG_DISMISS_DIALOG (1), which dismisses the DialogInterface in obj; other values are
     * ignored.
     */
    public static final class ButtonHandler extends Handler {
        // Button clicks carry a DialogInterface.BUTTON_* constant as Message.what
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * Weak, so the handler itself holds no strong link to the dialog; once the dialog is
         * collected, get() returns null and the listener receives null as its dialog.
         */
        public WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    ((OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * Nothing touches a dialog until create() builds a new AlertDialog, so one Builder can create
     * several separate dialogs from the same options.
     */
    public static class Builder {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public int positiveTextColor;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;

        /**
         * Null means no image is set, and the icon view keeps the visibility the layout declares.
         */
        public Integer iconResId;  //icon

        /**
         * Bottom padding for the title view, in pixels. Only values above 0 are applied, so the
         * default -1 and 0 both keep the layout padding.
         */
        public int paddingBottom = -1;

        /**
         * Each of these colors is passed to WindowUtils in create() only when it is non-null.
         */
        public Integer statusBarColor;
        public Integer navigationBarColor;
        public Integer topColor;
        public Integer bottomColor;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setMessage(@StringRes int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        /**
         * 防止不在主线程报异常
         */
        public void show2() {
            // On the main Looper the dialog is created and shown at once; from any other thread
            // the same work is handed to BackgroundTaskRunner. In both paths any exception from
            // create() or show() is caught and dropped, so the caller gets neither a dialog nor an
            // error.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    AlertDialog dialog = create();
                    dialog.show();
                } catch (Exception e) {
                }
            } else {
                BackgroundTaskRunner.getInstance().execute(() -> {
                    try {
                        AlertDialog dialog = create();
                        dialog.show();
                    } catch (Exception e) {
                    }
                });
            }
        }


        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(@StringRes int negativeTextId,
                                         OnClickListener listener) {

            this.negativeText = context.getText(negativeTextId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int positiveTextId,
                                         OnClickListener listener) {

            this.positiveText = context.getText(positiveTextId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@Nullable CharSequence text,
                                         OnClickListener listener) {

            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(@Nullable CharSequence text,
                                         OnClickListener listener) {

            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }



        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each text part is made visible and filled only when TextUtils.isEmpty rejects it, so
         * null and an empty string both leave that view as the layout declares. A button's
         * listener is registered only when its text is shown.
         */
        public AlertDialog create() {

            AlertDialog dialog = new AlertDialog(context);
            if (!TextUtils.isEmpty(title)) {
                getTitleView(dialog).setVisibility(View.VISIBLE);
                getTitleView(dialog).setText(title);
            }
            if (paddingBottom > 0) {
                getTitleView(dialog).setPadding(
                        getTitleView(dialog).getPaddingLeft(),
                        getTitleView(dialog).getPaddingTop(),
                        getTitleView(dialog).getPaddingRight(),
                        paddingBottom);
            }

            if (!TextUtils.isEmpty(message)) {
                getMessageView(dialog).setVisibility(View.VISIBLE);
                getMessageView(dialog).setText(message);
            }

            if (!TextUtils.isEmpty(positiveText)) {
                getPositiveButton(dialog).setVisibility(View.VISIBLE);
                getPositiveButton(dialog).setText(positiveText);
                // 0, the default, keeps the button color from the layout.
                if (positiveTextColor != 0) {
                    getPositiveButton(dialog).setTextColor(positiveTextColor);
                }
                // With a null positiveListener, setPositiveButton returns early and the visible
                // button only dismisses.
                dialog.setPositiveButton(positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                getNegativeButton(dialog).setVisibility(View.VISIBLE);
                getNegativeButton(dialog).setText(negativeText);
                dialog.setNegativeButton(negativeListener);
            }

            if (iconResId != null) {
                getIconView(dialog).setImageResource(iconResId);
                getIconView(dialog).setVisibility(View.VISIBLE);
            }

            // One flag drives both calls: with cancelable false, neither the back key nor an
            // outside touch cancels the dialog.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }


            // Window colors are applied only when getWindow() returns a window.
            Window window = dialog.getWindow();

            if (null != window) {
                if (statusBarColor != null) {
                    WindowUtils.setStatusBarColor3(window, statusBarColor);
                }

                if (navigationBarColor != null) {
                    WindowUtils.setStatusBarStyleForColor(window, navigationBarColor);
                }

                if (navigationBarColor != null) {
                    WindowUtils.setStatusBarStyleForColor(window, navigationBarColor);
                }
                if (bottomColor != null) {
                    WindowUtils.setNavigationBarColor(window, bottomColor);
                }
                if (topColor != null) {
                    WindowUtils.setNavigationBarColor(window,topColor);
                }

            }

            return dialog;
        }
    }

    /**
     * Static accessors the Builder uses to reach the views bound in bindViews.
     */
    public static TextView getTitleView(AlertDialog dialog) {
        return dialog.titleView;
    }

    public static TextView getMessageView(AlertDialog dialog) {
        return dialog.messageView;
    }

    public static Button getPositiveButton(AlertDialog dialog) {
        return dialog.positiveButton;
    }

    public static Button getNegativeButton(AlertDialog dialog) {
        return dialog.negativeButton;
    }

    public static ImageView getIconView(AlertDialog dialog) {
        return dialog.iconView;
    }
}
