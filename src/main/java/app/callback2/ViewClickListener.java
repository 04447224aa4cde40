/*
 * Listener that receives the View that was clicked.
 */
package app.callback2;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);
}
