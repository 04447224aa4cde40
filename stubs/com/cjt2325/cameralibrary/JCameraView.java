// Stand-in for com.cjt2325.cameralibrary.JCameraView (CJT2325 camera library is served by no registry): a plain camera screen without a camera (a device); its left, right and shutter buttons report clicks.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cjt2325.cameralibrary.listener.ClickListener;

public class JCameraView extends FrameLayout {

    private final ImageView leftButton;
    private final ImageView rightButton;
    private final View shutterButton;
    private final View focusMark;

    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private ClickListener takePhotoClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The preview area stays black: there is no camera behind this view.
        setBackgroundColor(Color.BLACK);

        int shutterSize = dp(72);
        int sideSize = dp(48);
        int bottomMargin = dp(32);

        shutterButton = new View(context);
        GradientDrawable shutter = new GradientDrawable();
        shutter.setShape(GradientDrawable.OVAL);
        shutter.setColor(Color.WHITE);
        shutter.setStroke(dp(4), Color.LTGRAY);
        shutterButton.setBackground(shutter);
        LayoutParams shutterParams = new LayoutParams(shutterSize, shutterSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = bottomMargin;
        addView(shutterButton, shutterParams);

        leftButton = new ImageView(context);
        leftButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams leftParams = new LayoutParams(sideSize, sideSize, Gravity.BOTTOM | Gravity.START);
        leftParams.bottomMargin = bottomMargin + (shutterSize - sideSize) / 2;
        leftParams.setMarginStart(dp(48));
        addView(leftButton, leftParams);

        rightButton = new ImageView(context);
        rightButton.setImageResource(android.R.drawable.ic_menu_camera);
        rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams rightParams = new LayoutParams(sideSize, sideSize, Gravity.BOTTOM | Gravity.END);
        rightParams.bottomMargin = leftParams.bottomMargin;
        rightParams.setMarginEnd(dp(48));
        addView(rightButton, rightParams);

        focusMark = new View(context);
        GradientDrawable focus = new GradientDrawable();
        focus.setColor(Color.TRANSPARENT);
        focus.setStroke(dp(1), Color.GREEN);
        focusMark.setBackground(focus);
        focusMark.setVisibility(GONE);
        addView(focusMark, new LayoutParams(dp(64), dp(64), Gravity.CENTER));

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
            }
        });
        // Only a click is reported; the library's capture button also records video on a long
        // press.
        shutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takePhotoClickListener != null) {
                    takePhotoClickListener.onClick();
                }
            }
        });
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }

    /** Called when the shutter button is pressed. */
    public void setTakePhotoClickListener(ClickListener listener) {
        this.takePhotoClickListener = listener;
    }

    /** Shows the focus mark in the centre of the preview for a moment. */
    public void setFocusCenter() {
        focusMark.animate().cancel();
        focusMark.setAlpha(1f);
        focusMark.setVisibility(VISIBLE);
        focusMark.animate().alpha(0f).setStartDelay(600).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                focusMark.setVisibility(GONE);
            }
        }).start();
    }

    /** Icon of the left button; 0 removes the icon and hides the button. */
    public void setLeftIconSrc(int resId) {
        if (resId == 0) {
            leftButton.setImageDrawable(null);
            leftButton.setVisibility(GONE);
        } else {
            leftButton.setImageResource(resId);
            leftButton.setVisibility(VISIBLE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
