// Stand-in for com.aliyun.svideo.editor.editor.EditorActivity (Aliyun short-video editor module, a renderer, served by no registry): a plain screen holding the edit view.
package com.aliyun.svideo.editor.editor;

import android.app.Activity;
import android.os.Bundle;

public class EditorActivity extends Activity {

    /** The edit view; named {@code d} because that is the name the app's subclass uses. */
    protected EditorView d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d = new EditorView(this);
        setContentView(d);
    }
}
