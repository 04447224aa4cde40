/*
 * Callback asking its receiver to begin dragging the given RecyclerView view holder.
 */
package app.ui.callback.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
