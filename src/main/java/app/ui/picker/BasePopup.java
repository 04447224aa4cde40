/*
 * Base for popups shown either inside a Dialog or by adding a full-screen root view onto a
 * window's decor view; isDialogMode, supplied by the subclass, picks the path in every method.
 * buildView must run before show, dismiss or setFocusEnabled. In decor mode with animations
 * enabled, initAnimations must also run before show or dismiss. There, show adds rootView and
 * plays the enter animation, while dismiss plays the exit animation and then posts the removal,
 * with isAttached and isDismissing guarding against a double show or dismiss. Both modes report
 * closing through dismissListener.
 */
package app.ui.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 弹窗基类，可用 dialog 模式或挂载到 decorView 上显示
 */
public class BasePopup {

    /**
     * isAttached stays true from show until the posted removal runs. isDismissing is true from
     * dismiss until then, and it blocks repeated dismissals.
     */
    public boolean isAttached, isDismissing;

    public com.bigkoo.pickerview.listener.OnDismissListener dismissListener;
    public Animation enterAnimation, exitAnimation;
    public Dialog dialog;
    /**
     * Selects the enter and exit animation resources.
     */
    public int gravity = Gravity.BOTTOM;
    public boolean animationEnabled = true;
    public PopupConfig config;
    public Context context;
    /**
     * rootView is used in decor mode and dialogRootView in dialog mode; contentView is the inner
     * container found in either one.
     */
    public ViewGroup rootView, dialogRootView, contentView;
    public View targetView;

    public BasePopup(Context context) {
        this.context = context;
    }

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only a back key-down while shown dismisses the popup and consumes the event. In
            // dialog mode isShown is always false, so back handling falls to the Dialog and its
            // cancelable flag.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && isShown()) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };

    public void removeFromParent() {
        // Removal is posted to the decor view's queue rather than done inline, so it runs after
        // the animation callback or dismiss call that triggered it. The flags are reset and the
        // listener is notified only then.
        config.decorView.post(new Runnable() {
            @Override
            public void run() {
                config.decorView.removeView(rootView);
                isAttached = false;
                isDismissing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(BasePopup.this);
                }
            }
        });
    }

    public void createDialog() {
        // Does nothing until buildView has created dialogRootView. Cancelable comes from config at
        // creation time, and updateCancelable reapplies it later.
        if (dialogRootView != null) {
            dialog = new Dialog(context, 2131821097);
            dialog.setCancelable(config.cancelable);
            dialog.setContentView(dialogRootView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(2131821104);
                window.setGravity(Gravity.CENTER);
            }
            // Forwards any dismissal of the Dialog, however it was caused, to the popup's
            // listener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(BasePopup.this);
                    }
                }
            });
        }
    }

    public boolean isDialogMode() {
        throw null;
    }

    public final Animation createEnterAnimation() {
        int animationRes = com.bigkoo.pickerview.utils.PickerViewAnimateUtil.getAnimationResource(gravity, true);
        return AnimationUtils.loadAnimation(context, animationRes);
    }

    public final Animation createExitAnimation() {
        int animationRes = com.bigkoo.pickerview.utils.PickerViewAnimateUtil.getAnimationResource(gravity, false);
        return AnimationUtils.loadAnimation(context, animationRes);
    }

    public void initAnimations() {
        enterAnimation = createEnterAnimation();
        exitAnimation = createExitAnimation();
    }

    public void buildView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both modes inflate the same layout; only its parent, background and layout params
        // differ.
        if (isDialogMode()) {
            // new Dialog mode
            dialogRootView = (ViewGroup) inflater.inflate(2131493011, null, false);
            dialogRootView.setBackgroundColor(Color.TRANSPARENT);
            contentView = dialogRootView.findViewById(2131296403);
            // Side margins of 30 are in pixels, since LayoutParams margins take pixels.
            layoutParams.leftMargin = 30;
            layoutParams.rightMargin = 30;
            contentView.setLayoutParams(layoutParams);
            createDialog();
            dialogRootView.setOnClickListener(view -> {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        } else {
            // default mode
            if (config.decorView == null) {
                // Without a given decor view, the context must be an Activity, because any other
                // Context fails this cast.
                Activity act = (Activity) context;
                config.decorView = (ViewGroup) act.getWindow().getDecorView();
            }
            // Passes the decor view as parent without attaching, which leaves the actual add to
            // show().
            rootView = (ViewGroup) inflater.inflate(2131493011, config.decorView, false);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // An outsideColor of -1 keeps the layout's own background.
            if (config.outsideColor != -1) {
                rootView.setBackgroundColor(config.outsideColor);
            }
            contentView = rootView.findViewById(2131296403);
            contentView.setLayoutParams(layoutParams);
        }
        // Runs last because it needs the root view of the chosen mode to exist.
        setFocusEnabled(true);
    }

    public boolean isShown() {
        if (isDialogMode()) {
            return false;
        }
        return rootView.getParent() != null || isAttached;
    }

    public void updateCancelable() {
        if (dialog != null) {
            dialog.setCancelable(config.cancelable);
        }
    }

    public void show() {
        if (isDialogMode()) {
            showDialog();
        } else {
            // A popup that is already shown is left as is, so repeated show calls neither add the
            // view twice nor replay the enter animation.
            if (isShown()) {
                return;
            }
            isAttached = true;
            attachView(rootView);
            // Focus is requested so that the key listener installed by setFocusEnabled receives
            // the back key.
            rootView.requestFocus();
        }
    }

    public final void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void attachView(View v) {
        config.decorView.addView(v);
        // The enter animation must already exist, so initAnimations has to run first when
        // animations are enabled.
        if (animationEnabled) {
            contentView.startAnimation(enterAnimation);
        }
    }

    public void dismiss() {
        if (isDialogMode()) {
            dismissDialog();
        } else {
            if (isDismissing) {
                return;
            }
            // The listener is set before the animation starts so that its end triggers the
            // removal.
            if (animationEnabled) {
                exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeFromParent();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                contentView.startAnimation(exitAnimation);
            } else {
                removeFromParent();
            }
            // Set after both branches. Because removeFromParent always posts, the runnable that
            // clears this flag runs later, so the flag does not stay set.
            isDismissing = true;
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 是否能点击返回键消失
     *
     * @param enable true 可以点击返回键 false 点击不会消失
     */
    public void setFocusEnabled(final boolean enable) {
        // This local variable shadows the targetView field. It picks the root of the current mode,
        // which must already be built.
        ViewGroup targetView = isDialogMode() ? dialogRootView : rootView;
        targetView.setFocusable(enable);
        targetView.setFocusableInTouchMode(enable);
        if (enable) {
            targetView.setOnKeyListener(keyListener);
        } else {
            targetView.setOnKeyListener(null);
        }
    }

    /**
     * 能否点击外部 消失
     *
     * @param clickDismiss true 点击可以消失 false 点击不消失
     */
    public BasePopup setTouchDismissEnabled(boolean clickDismiss) {
        // Only decor mode has a rootView, so in dialog mode this returns without change.
        if (rootView == null) {
            return this;
        }
        View view = rootView.findViewById(2131296678);
        if (clickDismiss) {
            view.setOnTouchListener(touchListener);
        } else {
            view.setOnTouchListener(null);
        }
        return this;
    }

    public View findView(int resId) {
        // Searches only inside contentView, so it must be called after buildView.
        return contentView.findViewById(resId);
    }
}
