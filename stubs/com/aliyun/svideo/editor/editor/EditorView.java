// Stand-in for the Aliyun short-video editor's edit view (editor module, a renderer, served by no registry): no rendering; a plain screen whose publish button fires the publish callback.
package com.aliyun.svideo.editor.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class EditorView extends FrameLayout {

    /** Called when the user presses publish. */
    public interface OnPublishCallBack {
        void onPublish();
    }

    private OnPublishCallBack publishCallBack;
    private String imagePath;

    public EditorView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        Button publish = new Button(context);
        publish.setText("发布");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        addView(publish, params);
        publish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishCallBack != null) {
                    publishCallBack.onPublish();
                }
            }
        });
    }

    public void setPublishCallBack(OnPublishCallBack callBack) {
        this.publishCallBack = callBack;
    }

    /** Path of the rendered cover image; null, since this stand-in renders nothing. */
    public String getImagePath() {
        return imagePath;
    }
}
