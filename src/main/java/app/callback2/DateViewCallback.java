/*
 * Callback that receives a clicked date together with the view that was clicked.
 */
package app.callback2;

import android.view.View;

import java.util.Date;

public interface DateViewCallback {
    void onDateClick(Date date, View view);
}
