// Stand-in for com.cjt2325.cameralibrary.listener.ClickListener (CJT2325 camera library is served by no registry): a button of the camera view was pressed.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
